package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

/**
 * Clicking on the confirm button triggers the actual self-update procedure.
 */
class SelfUpdateConfirmListener implements DialogInterface.OnClickListener {

    final SelfUpdateDialogFragment fragment;

    SelfUpdateConfirmListener(SelfUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /*
         * update the app
         */
        this.fragment.navigatePlayStore(true);
    }
}
