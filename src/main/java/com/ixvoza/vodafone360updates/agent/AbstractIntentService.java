/*
 * Base IntentService that calls the subclass's doWork for every intent on the worker thread and
 * logs each lifecycle callback under the name from getServiceName. Subclasses that override
 * onHandleIntent call super first, so doWork's setup has run before their own dispatch. The
 * scheduleService, isServiceScheduled and cancelService helpers let a subclass arm, check and
 * cancel alarm-driven restarts. A scheduled start is identified by the intent together with its
 * request code.
 */
package com.ixvoza.vodafone360updates.agent;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

public abstract class AbstractIntentService extends IntentService {
  public AbstractIntentService(String name) {
    super(name);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Runs once for each queued intent. Subclasses use it for lazy setup such as grabbing the
    // application object.
    doWork();
  }

  @Override
  public void onCreate() {
    logMessage("onCreate");
    super.onCreate();
  }

  @SuppressWarnings("deprecation")
  @Deprecated
  @Override
  public void onStart(Intent intent, int startId) {
    logMessage("onStart");
    super.onStart(intent, startId);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    logMessage("onStartCommand");
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    logMessage("onDestroy");
    super.onDestroy();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    logMessage("onUnbind");
    return super.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {
    logMessage("onRebind");
    super.onRebind(intent);
  }

  @Override
  public IBinder onBind(Intent intent) {
    logMessage("onBind");
    // Returning null means the service cannot be bound; it only works through startService.
    return null;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // Does not call super; the callback is only logged.
    logMessage("onTaskRemoved");
  }

  protected abstract void doWork();

  protected void scheduleService(Intent intent, long startTime, int requestCode) {
    PendingIntent pendingIntent =
        PendingIntent.getService(getApplicationContext(), requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager =
        (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    // FLAG_UPDATE_CURRENT reuses a matching PendingIntent (same intent and requestCode), so
    // scheduling again replaces the earlier alarm instead of adding one. ELAPSED_REALTIME_WAKEUP
    // measures startTime on the since-boot clock and wakes the device.
    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, pendingIntent);
  }

  protected boolean isServiceScheduled(Intent intent, int requestCode) {
    PendingIntent pendingIntent =
        PendingIntent.getService(getApplicationContext(), requestCode, intent,
            PendingIntent.FLAG_NO_CREATE);
    // FLAG_NO_CREATE yields null when no matching PendingIntent exists, so this only checks and
    // never creates one.
    return pendingIntent != null;
  }

  protected void cancelService(Intent intent, int requestCode) {
    if (intent != null) {
      PendingIntent pendingIntent =
          PendingIntent.getService(getApplicationContext(), requestCode, intent,
              PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmManager =
          (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
      // The alarm is cancelled first, then the PendingIntent itself, so a later isServiceScheduled
      // with the same intent and code reports false.
      pendingIntent.cancel();
    }
  }

  protected abstract String getServiceName();

  protected void logMessage(String message) {
    Logger.log(getServiceName() + ": " + message);
  }

  protected void logError(String message, Exception e) {
    logMessage(message);
    Logger.log(e);
  }
}
