/*
 * Maps message code 1 to showButtons on the summary activity and ignores other codes; the code
 * must match what SummaryMessageSender sets.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Handles the buttons message on the thread the handler was created on.
 */
class SummaryHandler extends Handler {
    
    private final SetupWizardSummaryActivity activity;
    
    SummaryHandler(final SetupWizardSummaryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1:
                activity.showButtons();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
    
}
