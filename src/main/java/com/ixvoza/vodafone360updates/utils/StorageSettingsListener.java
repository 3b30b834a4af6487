/*
 * Logs, dismisses the dialog and opens the system internal storage settings screen from the stored
 * activity.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the internal storage settings page.
 */
class StorageSettingsListener implements DialogInterface.OnClickListener {
    final AutoUpdateManager manager;
    final Activity activity;

    StorageSettingsListener(AutoUpdateManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        manager.log("start manager disk space");
        dialogInterface.dismiss();

        Intent intent = new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        // The screen is started from an activity, so no new-task flag is needed. If no screen
        // handles the action or the launch fails for another reason, the error is only logged.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            manager.log("error showing the storage page in settings...");
        }
    }
}
