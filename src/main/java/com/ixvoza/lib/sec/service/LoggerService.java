/*
 * Handles each start intent on IntentService's worker thread, so the blocking upload never runs on
 * the caller's thread. A null intent skips all work. An IllegalStateException from restoring the
 * library or from uploading is logged at debug level and dropped.
 */
package com.ixvoza.lib.sec.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.lib.sec.util.SecLog;

/**
 * Cancels any pending alarm for this service, then runs one blocking upload (which may set a retry alarm).
 */
public class LoggerService extends IntentService {

  public LoggerService() {
    super("WorkerIntentService");
  }

  @Override
  public final void onHandleIntent(Intent intent) {

    SecLog.trace("LoggerService.onHandleIntent()");

    if (intent == null) {
      return;
    }

    try {

      SecLib.restore(this);

      // Request code 0 with no extras. Cancelling it clears an alarm for an equal intent before
      // the upload, so a retry the upload schedules afterwards survives.
      PendingIntent pendingIntent =
          PendingIntent.getService(this, 0, new Intent(this, LoggerService.class),
                                   PendingIntent.FLAG_UPDATE_CURRENT);

      if (pendingIntent != null) {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);
        pendingIntent.cancel();
      }
      SecLib.blockingLogUpload();
    } catch (IllegalStateException e) {
      SecLog.logDebug("Ignoring IllegalStateException: " + e.getMessage());
    }
  }
}
