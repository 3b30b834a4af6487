/*
 * Dialog button handler for the splash screen that finishes the hosting activity, whichever dialog
 * or button index fired the click.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

/**
 * Dialog listener that simply exits the application.
 */
class SplashExitListener implements DialogInterface.OnClickListener {

    final SplashScreen fragment;

    SplashExitListener(SplashScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().finish();
    }
}
