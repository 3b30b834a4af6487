package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

/**
 * Simple implementation of the View.OnClickListener interface that triggers
 * the download procedure.
 */
class SelfUpdateSecondClickListener implements View.OnClickListener {

    final SelfUpdateDialogFragment fragment;

    SelfUpdateSecondClickListener(SelfUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        /*
         * download and install
         */
        this.fragment.startUpdate();
    }
}
