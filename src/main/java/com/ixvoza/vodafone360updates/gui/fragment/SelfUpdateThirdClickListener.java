package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

/**
 * Clicking on the third dialog button simply triggers the application
 * self-update procedure.
 */
class SelfUpdateThirdClickListener implements View.OnClickListener {

    final SelfUpdateDialogFragment fragment;

    SelfUpdateThirdClickListener(SelfUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        /* update */
        this.fragment.launchSelfUpdate();
    }
}
