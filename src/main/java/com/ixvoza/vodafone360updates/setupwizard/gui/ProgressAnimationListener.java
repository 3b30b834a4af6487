/*
 * Listener for the welcome page's progress fade-out. Only the end callback acts: it hides the
 * progress bar container as INVISIBLE, so the container keeps its layout space.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.View;
import android.view.animation.Animation;

import com.ixvoza.vodafone360updates.R;

class ProgressAnimationListener implements Animation.AnimationListener {

    private final SetupWizardWelcomeActivity activity;

    ProgressAnimationListener(final SetupWizardWelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The fade-out has no fill-after, so its alpha reverts when it ends; without this line the
        // bar would show again at full opacity.
        activity.findViewById(R.id.rl_progress_bar).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // Not needed
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

}
