package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

/**
 * Clicking on the first dialog button simply closes the dialog.
 */
class SelfUpdateFirstClickListener implements View.OnClickListener {

    final SelfUpdateDialogFragment fragment;

    SelfUpdateFirstClickListener(SelfUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        /* cancel the dialog */
        this.fragment.dismissDialog();
    }
}
