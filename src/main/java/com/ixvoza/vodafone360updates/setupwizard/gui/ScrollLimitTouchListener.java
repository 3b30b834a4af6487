package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the Welcome screen. It consumes the touch events at or above the given
 * vertical limit.
 */
final class ScrollLimitTouchListener implements View.OnTouchListener {

    /**
     * The returned value tells Android whether the event was consumed.
     */
    final SetupWizardWelcomeActivity activity;
    final int maxY;

    ScrollLimitTouchListener(final SetupWizardWelcomeActivity activity, final int maxY) {
        this.activity = activity;
        this.maxY = maxY;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Touches with Y at or above maxY are consumed and never reach the view; touches below it
        // pass through. Example: with maxY 400, a touch at Y 400 is blocked.
        return event.getY() <= maxY;
    }
}
