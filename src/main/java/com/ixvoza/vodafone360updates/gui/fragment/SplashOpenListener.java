/*
 * Asks the splash screen for a data sync when a dialog button is clicked, ignoring which dialog
 * and which button fired it.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

/**
 * Triggers a dataSync request on the splash fragment.
 */
class SplashOpenListener implements DialogInterface.OnClickListener {

    final SplashScreen fragment;

    SplashOpenListener(SplashScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.requestDataSync();
    }
}
