/*
 * Runs when the welcome progress view's clip animation completes, and reaches the welcome activity
 * through the layout listener's field to reveal its continue button.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import com.ixvoza.vodafone360updates.utils.views.ActionCallback;

class ProgressCompleteListener implements ActionCallback {
    private final WelcomeProgressLayoutListener layoutListener;
    
    ProgressCompleteListener(final WelcomeProgressLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onAction() {
        layoutListener.welcomeActivity.enableButtons();
    }
    
}
