/*
 * Closes the splash screen's activity by calling finish whenever a dialog button is pressed,
 * regardless of which button was tapped.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

/**
 * Exits the application upon dialog button click.
 */
class SplashExitOnDismissListener implements DialogInterface.OnClickListener {

    final SplashScreen fragment;

    SplashExitOnDismissListener(SplashScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().finish();
    }
}
