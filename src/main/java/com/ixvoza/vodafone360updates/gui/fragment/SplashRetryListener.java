package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

/**
 * Dialog click listener that retries the navigation flow of the splash
 * fragment.
 */
class SplashRetryListener implements DialogInterface.OnClickListener {

    final SplashScreen fragment;

    SplashRetryListener(SplashScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs the splash navigation again after a failure.
        this.fragment.navigateNext();
    }
}
