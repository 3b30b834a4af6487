/*
 * Base for long-running agents built on LogService. It caches the application object and the
 * logEnabled flag in onCreate. Each started intent that carries an action goes to an
 * AgentIntentTask on a fresh thread. Subclasses provide initialize and handleIntent and can arm or
 * cancel alarm-driven wakeups.
 */
package com.ixvoza.vodafone360updates.agent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.connectivity.NetworkStateListener;

public abstract class BaseAgent extends LogService implements
    NetworkStateListener {

  protected HugoApplication app;

  protected boolean logEnabled = false;

  @Override
  public void onCreate() {
    super.onCreate();
    app = (HugoApplication) getApplication();
    // logEnabled comes from the application's isSystemClient and is fixed at creation.
    logEnabled = app.isSystemClient();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    logMessage("Called onStartCommand(). Flags: " + flags + ", startId: " + startId + ", intent: " + intent);
    if (intent == null) {
      logMessage("handleCommand intent is null");
    } else if (intent.getAction() == null) {
      logMessage("handleCommand intent action is null");
    } else {
      // Handle the intent on a background thread.
      Thread thread = new Thread(new AgentIntentTask(this, intent));
      thread.start();
    }
    // Replaces LogService's START_STICKY_COMPATIBILITY: if the process is killed, the system
    // restarts the service and redelivers the last intent. The same value is returned even for
    // null or action-less intents.
    return START_REDELIVER_INTENT;
  }

  public abstract void initialize();

  public abstract void handleIntent(Intent intent);

  protected void scheduleWakeup(Intent intent, long timeOnSchedule) {
    PendingIntent pendingIntent =
        PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager =
        (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeOnSchedule,
        pendingIntent);
  }

  protected void cancelIntent(Context context, Intent intent) {
    // With a null context or intent nothing happens. Only the alarm is cancelled here; the
    // PendingIntent itself is left in place.
    PendingIntent pendingIntent =
        context != null && intent != null ? PendingIntent.getService(context, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT) : null;
    if (pendingIntent != null) {
      AlarmManager alarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
    }
  }

  protected void shutdown() {
    logMessage("Stopping.");
    stopSelf();
  }
}
