/*
 * Handles the positive button of the logout confirmation dialog. It only sends a button-touch
 * event with the fixed element name and no label. The secure token has already been cleared before
 * the dialog appears, so this click performs no logout work.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

class LogoutDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    LogoutDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SmapiController.getInstance().sendAppDownloadSimple("button", "vodafone_id_logout_dialog_positive_button", null);
    }
}
