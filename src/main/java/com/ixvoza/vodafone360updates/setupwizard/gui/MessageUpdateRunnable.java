/*
 * Carries a message string to the activity's service adapter, which sets it as the title when run.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

final class MessageUpdateRunnable implements Runnable {
    final SetupWizardActivationActivity activity;
    final String message;

    MessageUpdateRunnable(final SetupWizardActivationActivity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.serviceAdapter.setTitle(message);
    }
}
