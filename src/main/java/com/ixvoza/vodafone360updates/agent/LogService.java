/*
 * Base Service that logs every lifecycle callback under the runtime class name and cannot be
 * bound. Subclasses supply getServiceName, which prefixes messages from logMessage and logError.
 */
package com.ixvoza.vodafone360updates.agent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

public abstract class LogService extends Service {

  @Override
  public void onCreate() {
    // getClass().getName() gives the concrete subclass's full name, whereas logMessage uses
    // getServiceName.
    Logger.log(getClass().getName() + ": onCreate");
    super.onCreate();
  }

  @SuppressWarnings("deprecation")
  @Deprecated
  @Override
  public void onStart(Intent intent, int startId) {
    Logger.log(getClass().getName() + ": onStart");
    super.onStart(intent, startId);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.log(getClass().getName() + ": onStartCommand");
    // Does not call super. START_STICKY_COMPATIBILITY lets the system restart the service after a
    // kill without a guarantee that onStartCommand runs again.
    return START_STICKY_COMPATIBILITY;
  }

  @Override
  public void onDestroy() {
    Logger.log(getClass().getName() + ": onDestroy");
    super.onDestroy();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Logger.log(getClass().getName() + ": onUnbind");
    return super.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {
    Logger.log(getClass().getName() + ": onRebind");
    super.onRebind(intent);
  }

  @Override
  public IBinder onBind(Intent intent) {
    Logger.log(getClass().getName() + ": onBind");
    // Null means clients cannot bind.
    return null;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    Logger.log(getClass().getName() + ": onTaskRemoved");
  }

  protected void logMessage(String msg) {
    Logger.log(getServiceName() + ": " + msg);
  }

  protected void logError(String msg, Throwable e) {
    logMessage(msg);
    Logger.log(e);
  }

  protected abstract String getServiceName();
}
