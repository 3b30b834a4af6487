/*
 * Dispatches activation-screen messages to the activity by their what code. The service identifier
 * carried in obj is passed along, and unknown codes do nothing.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler for events related to the application activation screen.
 */
final class ActivationMessageHandler extends Handler {

    final SetupWizardActivationActivity activity;

    ActivationMessageHandler(final SetupWizardActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        // The cast throws ClassCastException if obj is not a String; a null obj is passed on as a
        // null identifier.
        final String serviceId = (String) msg.obj;

        switch (msg.what) {
        case 1:
            activity.updateServiceStatus(serviceId, 1, true);
            break;
        case 3:
            activity.resetProgressBar(serviceId);
            break;
        default:
            break;
        }
    }
}
