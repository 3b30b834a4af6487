/*
 * Finishes the owning activity when a broadcast arrives. It moves to the UI thread through
 * ActivityFinishRunnable, which reads this receiver's activity field.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that finishes the activity.
 */
class ActivityFinishReceiver extends BroadcastReceiver {

    final SetupWizardCommonActivity activity;

    ActivityFinishReceiver(final SetupWizardCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context arg0, final Intent arg1) {
        // Context and intent are ignored, so every broadcast this receiver is registered for
        // closes the activity.
        activity.runOnUiThread(new ActivityFinishRunnable(this));
    }
}
