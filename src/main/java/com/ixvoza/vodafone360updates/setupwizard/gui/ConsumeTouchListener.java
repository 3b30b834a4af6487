/*
 * Touch listener that always returns true, which marks every touch on its view as handled so the
 * event goes no further.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    
    private final SetupWizardSummaryActivity activity;
    
    ConsumeTouchListener(final SetupWizardSummaryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
    
}
