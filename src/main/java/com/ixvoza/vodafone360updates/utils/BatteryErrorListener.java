/*
 * Dismisses the dialog, notifies an optional cancel listener, and then reports a battery error
 * through AutoUpdateManager for the stored applications and package name.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;

import java.util.List;

/**
 * Reports a battery error for the given applications when the dialog is closed.
 */
class BatteryErrorListener implements DialogInterface.OnClickListener {
    final AutoUpdateManager manager;
    final DialogInterface.OnClickListener cancelListener;
    final List items;
    final String packageName;

    BatteryErrorListener(AutoUpdateManager manager,
            DialogInterface.OnClickListener cancelListener, List items, String packageName) {
        this.manager = manager;
        this.cancelListener = cancelListener;
        this.items = items;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so every button this listener is attached to takes the same
        // path.
        dialogInterface.dismiss();
        if (cancelListener != null) {
            // The cancel listener gets a null dialog and index 0, so it must not rely on either
            // value.
            cancelListener.onClick(null, 0);
        }
        manager.reportError(items, packageName, InstallationError.BATTERY_ERROR);
    }
}
