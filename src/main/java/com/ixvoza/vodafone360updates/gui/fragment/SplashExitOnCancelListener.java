/*
 * Finishes the splash screen's activity when a dialog button is clicked; neither the dialog nor
 * the button index is consulted.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

/**
 * Dialog click listener that terminates the application.
 */
class SplashExitOnCancelListener implements DialogInterface.OnClickListener {

    final SplashScreen fragment;

    SplashExitOnCancelListener(SplashScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().finish();
    }
}
