/*
 * Ties the welcome animation to the continue button: the button text appears when the animation
 * starts, and the button becomes clickable only when it ends.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.animation.Animator;
import android.view.View;

class WelcomeAnimatorListener implements Animator.AnimatorListener {

    final SetupWizardWelcomeActivity activity;

    WelcomeAnimatorListener(SetupWizardWelcomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancelling still ends the animation and triggers onAnimationEnd, so the button also becomes
     * clickable in that case.
     */
    @Override
    public void onAnimationCancel(Animator arg0) {
        //Not implemented
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        activity.continueButton.setClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
        //Not implemented
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        activity.buttonText.setVisibility(View.VISIBLE);
    }
}
