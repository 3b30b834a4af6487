package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler for the login activity.
 */
final class LoginAppMessageHandler extends Handler {

    /**
     * What 1 restarts the summary, what 2 continues with the stored token, and other codes only reach
     * the base handler.
     */
    final SetupWizardLoginAppActivity activity;

    LoginAppMessageHandler(final SetupWizardLoginAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == 1) {
            activity.restartSummary();
        }
        else if (msg.what == 2) {
            activity.continueWithStoredToken();
        }
        super.handleMessage(msg);
    }
}
