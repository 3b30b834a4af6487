/*
 * On any dialog button click, finishes the activity that hosts the splash screen; the dialog and
 * the button index are left unused.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

/**
 * Dialog click listener; the application exits immediately.
 */
class SplashExitOnErrorListener implements DialogInterface.OnClickListener {

    final SplashScreen fragment;

    SplashExitOnErrorListener(SplashScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().finish();
    }
}
