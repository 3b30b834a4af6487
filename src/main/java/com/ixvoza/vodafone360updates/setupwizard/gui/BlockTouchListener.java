/*
 * Swallows each touch on the view it is attached to by reporting the event as handled, so the
 * view's own touch handling never runs.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that consumes all touch events.
 */
final class BlockTouchListener implements View.OnTouchListener {

    final SetupWizardLoginAppActivity activity;

    BlockTouchListener(final SetupWizardLoginAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View arg0, final MotionEvent arg1) {
        return true;
    }
}
