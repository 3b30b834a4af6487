package com.ixvoza.vodafone360updates.utils;

import android.content.Context;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * The work the main process starts once it is up. start() hands the sync service its start-up
 * action, which records the first boot, schedules the automatic sync alarm, sends the daily events
 * and requests a sync.
 */
public final class StartupTasks {

    private static StartupTasks instance;

    private final Context context;

    private StartupTasks(Context context) {
        // The application context is kept, so the static instance does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Must run before getInstance(); a later call replaces the instance.
     */
    public static synchronized void init(Context context) {
        instance = new StartupTasks(context);
    }

    public static synchronized StartupTasks getInstance() {
        // Returns null until init has run.
        return instance;
    }

    public void start() {
        Logger.log("StartupTasks: Starting the sync service.");
        ServiceStarter.startSyncService(context);
    }
}
