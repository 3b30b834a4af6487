package com.ixvoza.vodafone360updates.agent;

import android.content.Context;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Ties the end of a sync run to the screen that waits for it: SyncService reports the end of each
 * run once its follow-up jobs are started, and the splash screen resets the coordinator when it
 * takes up a sync result.
 */
public class SyncCoordinator {

    /**
     * Guarded by this object's monitor. onSyncFinished sets it and reset clears it.
     */
    private boolean finished;

    public synchronized void onSyncFinished(BaseApplication app) {
        finished = true;
        // Logged together with isSyncRunning, so the log shows a run that reports its end while
        // the app still flags it running.
        logMessage("sync finished, running: " + app.isSyncRunning());
    }

    public synchronized void reset(Context context) {
        logMessage("reset, a finished sync was pending: " + finished);
        finished = false;
    }

    private void logMessage(String message) {
        Logger.log("SyncCoordinator: " + message);
    }
}
