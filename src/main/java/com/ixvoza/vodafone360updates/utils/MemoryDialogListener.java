package com.ixvoza.vodafone360updates.utils;

import android.content.DialogInterface;

/**
 * Dismisses the memory dialog when its left button is pressed.
 */
class MemoryDialogListener implements DialogInterface.OnClickListener {
    /**
     * Used only for logging.
     */
    final AutoUpdateManager manager;

    MemoryDialogListener(AutoUpdateManager owner) {
        this.manager = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only closes the dialog; no further action or error is reported.
        manager.log("memory dialog left button");
        dialogInterface.dismiss();
    }
}
