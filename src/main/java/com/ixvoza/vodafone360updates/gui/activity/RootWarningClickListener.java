/*
 * Handles the root-warning dialog button by recording root acceptance, which then continues on to
 * the self-update and zero-rating dialogs.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.DialogInterface;

class RootWarningClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    RootWarningClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onDeviceRootAccepted();
    }
}
