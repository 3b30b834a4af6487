/*
 * Passes each incoming intent on to the parent sync service's handler, dropping null intents
 * before they reach it.
 */
package com.ixvoza.vodafone360updates.katniss.services;

import android.content.Intent;

import com.ixvoza.smhs.services.SyncService;

public class AppSyncService extends SyncService {

    public AppSyncService() {
        super();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            super.onHandleIntent(intent);
        }
    }
}
