/*
 * Dismisses the confirmation dialog and hands the stored applications, package name and installer
 * listener to the manager's installer service, which starts installing them.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.installer.InstallerListener;

import java.util.List;

/**
 * Starts installing the given applications once the dialog is confirmed.
 */
class InstallConfirmListener implements DialogInterface.OnClickListener {
    final AutoUpdateManager manager;
    final Context context;
    final List items;
    final String packageName;
    final InstallerListener listener;

    InstallConfirmListener(AutoUpdateManager owner, Context context, List items, String packageName,
            InstallerListener listener) {
        this.manager = owner;
        this.context = context;
        this.items = items;
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so whichever button this is attached to starts the install.
        // The dialog is dismissed first.
        dialogInterface.dismiss();

        // The context and listener are the ones captured at construction, not taken from the
        // dialog.
        manager.installerService.installApplications(context, items, false, packageName,
                listener);
    }
}
