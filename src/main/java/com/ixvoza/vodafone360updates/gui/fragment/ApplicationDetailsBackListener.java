package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

/**
 * Click listener attached to the back button.
 * Allows the user to close the current fragment.
 */
class ApplicationDetailsBackListener implements View.OnClickListener {

    final ApplicationDetails fragment;

    ApplicationDetailsBackListener(ApplicationDetails fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Behaves the same as the system back button.
        this.fragment.getActivity().onBackPressed();
    }
}
