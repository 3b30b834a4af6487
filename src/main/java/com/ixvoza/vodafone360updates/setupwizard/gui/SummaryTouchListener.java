/*
 * Touch listener for the summary screen that logs each press and release and restarts the
 * button-hiding schedule; other actions, such as moves, are ignored. It returns false, so the
 * touched view still receives the event and handles scrolling or clicks itself.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.MotionEvent;
import android.view.View;

class SummaryTouchListener implements View.OnTouchListener {
    
    private final SetupWizardSummaryActivity activity;
    
    SummaryTouchListener(final SetupWizardSummaryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.log("Motion action down");
                activity.scheduleHideButtons();
                break;
            
            case MotionEvent.ACTION_UP:
                activity.log("Motion action up");
                activity.scheduleHideButtons();
                break;
            
            default:
                break;
        }
        
        return false;
    }
}
