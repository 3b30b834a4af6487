package com.ixvoza.vodafone360updates.utils;

import android.content.Context;

/**
 * Entry point of the screens into the data sync.
 */
public final class DataSyncUtils {

    private DataSyncUtils() {
    }

    /**
     * Asks the sync service for a user sync of the catalogue; its result reaches the screens as a
     * SyncDataEvent.
     */
    public static void requestDataSync(Context context) {
        // Nothing but a service start is passed along; no kind of sync is chosen here.
        ServiceStarter.startSyncService(context);
    }
}
