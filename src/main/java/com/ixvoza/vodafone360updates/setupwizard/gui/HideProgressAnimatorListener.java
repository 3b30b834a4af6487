package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Animator listener that removes the buttons frame from the screen when the animation ends.
 */
final class HideProgressAnimatorListener extends AnimatorListenerAdapter {

    /**
     * Removes the frame only after the animation ends; hiding it earlier would cut the animation
     * short.
     */
    final SetupWizardActivationActivity activity;

    HideProgressAnimatorListener(final SetupWizardActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        activity.buttonsFrame.setVisibility(View.GONE);
    }
}
