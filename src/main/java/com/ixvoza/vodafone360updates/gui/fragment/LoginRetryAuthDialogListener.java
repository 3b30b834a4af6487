/*
 * Dialog button handler that reports a button event with its label, hides the login fragment's
 * loading state and calls onLoginBacked.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

class LoginRetryAuthDialogListener implements DialogInterface.OnClickListener {
    final BaseLoginFragment fragment;
    final String label;
    LoginRetryAuthDialogListener(BaseLoginFragment fragment, String label){
        this.fragment = fragment;
        this.label = label;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SmapiController.getInstance().sendAppDownloadSimple("button", label, null);
        fragment.hideLoading();
        // Unlike the cancel listener, which calls navigateNext, this one passes control to
        // onLoginBacked.
        fragment.onLoginBacked();
    }
}
