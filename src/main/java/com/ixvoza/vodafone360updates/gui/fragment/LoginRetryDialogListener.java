/*
 * Dialog button handler that reports a button event with its label and then has the login fragment
 * track its screen again.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

class LoginRetryDialogListener implements DialogInterface.OnClickListener {
    final BaseLoginFragment fragment;
    final String label;
    LoginRetryDialogListener(BaseLoginFragment fragment, String label){
        this.fragment = fragment;
        this.label = label;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SmapiController.getInstance().sendAppDownloadSimple("button", label, null);
        // Unlike the other login dialog listeners, this one leaves the loading state and
        // navigation as they are.
        fragment.trackScreen();
    }
}
