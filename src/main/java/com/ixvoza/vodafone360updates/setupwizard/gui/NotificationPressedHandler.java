package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixvoza.vodafone360updates.R;

/**
 * Message handler for the notification pressed activity.
 */
final class NotificationPressedHandler extends Handler {

    /**
     * Message 1 continues to the wizard; message 2 hides the progress view.
     */
    final SetupWizardNotificationPressedActivity activity;

    NotificationPressedHandler(final SetupWizardNotificationPressedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == 1) {
            // Other message codes are passed to the base handler only.
            activity.continueToWizard();
        }
        else if (msg.what == 2) {
            activity.findViewById(R.id.ll_progress).setVisibility(View.GONE);
        }
        super.handleMessage(msg);
    }
}
