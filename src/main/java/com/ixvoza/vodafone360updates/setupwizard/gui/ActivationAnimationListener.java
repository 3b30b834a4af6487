/*
 * Animator callback for the activation screen that moves the service list and the buttons frame
 * together. On each frame it reads the animated Integer, takes it off the service list's bottom
 * margin and applies it as the buttons frame's vertical translation, so the animator must produce
 * Integer values.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

class ActivationAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    
    private final SetupWizardActivationActivity activity;
    
    private final int baseBottomMargin;
    
    ActivationAnimationListener(final SetupWizardActivationActivity activity, final int baseBottomMargin) {
        this.activity = activity;
        this.baseBottomMargin = baseBottomMargin;
    }
    
    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        Integer animatedValue = (Integer) animation.getAnimatedValue();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.serviceList.getLayoutParams();
        // The margin is recomputed from the fixed base on every frame, so frames never add up; for
        // example, base 120 and value 40 give 80.
        params.bottomMargin = baseBottomMargin - animatedValue;
        activity.serviceList.setLayoutParams(params);
        activity.buttonsFrame.setTranslationY(animatedValue.intValue());
    }
}
