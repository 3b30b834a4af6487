/*
 * Handles the buttons of the dialog ActionManager shows for a disabled application. The positive
 * button tries to re-enable the package and falls back to its settings page. Any other button only
 * dismisses the dialog.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 *
 * {@link com.ixvoza.vodafone360updates.utils.ActionManager#showDisabledAppDialog(Activity, String)}
 */
class AppDisabledDialogListener implements DialogInterface.OnClickListener {
    /**
     * Used only to log through ActionManager.log when enabling the package fails.
     */
    final ActionManager owner;
    final Context context;
    final String packageName;

    AppDisabledDialogListener(ActionManager owner, Context context, String packageName) {
        this.owner = owner;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // The package is enabled directly only when Helper.isMainBuild() is true.
                // Otherwise the user goes straight to the app's settings page.
                if (Helper.isMainBuild()) {
                    try {
                        context.getPackageManager().setApplicationEnabledSetting(
                                packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                    } catch (Exception e) {
                        // If the platform call throws, the user can still enable the app by hand
                        // from its settings page.
                        owner.log("Failed to enable application: " + e.toString());
                        // In case of problems open application settings.
                        ApplicationUtils.openAppSettings(context, packageName);
                    }
                } else {
                    // Open application settings.
                    ApplicationUtils.openAppSettings(context, packageName);
                }
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
