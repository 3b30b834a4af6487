/*
 * Login dialog button handler that reports a button event with its label, hides the login
 * fragment's loading state, then moves the fragment on to its next screen.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

class LoginCancelDialogListener implements DialogInterface.OnClickListener {
    final BaseLoginFragment fragment;
    final String label;
    LoginCancelDialogListener(BaseLoginFragment fragment, String label){
        this.fragment = fragment;
        this.label = label;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The label comes from whoever builds the dialog, so each button reports its own name.
        SmapiController.getInstance().sendAppDownloadSimple("button", label, null);
        fragment.hideLoading();
        fragment.navigateNext();
    }
}
