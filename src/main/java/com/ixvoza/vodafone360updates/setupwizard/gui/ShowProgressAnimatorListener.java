package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Animator listener that makes the buttons frame visible when the animation starts.
 */
final class ShowProgressAnimatorListener extends AnimatorListenerAdapter {

    /**
     * Shows the buttons frame when the animation begins, so the frame is on screen while it
     * animates in.
     */
    final SetupWizardActivationActivity activity;

    ShowProgressAnimatorListener(final SetupWizardActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        activity.buttonsFrame.setVisibility(View.VISIBLE);
    }
}
