/*
 * Holds a message, state and code, and passes them to the service adapter's updateItem when run,
 * so the values are captured now and applied by whichever thread executes it.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

/**
 * Runnable for updating the values of the progress bar.
 */
final class ProgressUpdateRunnable implements Runnable {
    final SetupWizardActivationActivity activity;
    final String message;
    final int state;
    final int code;

    ProgressUpdateRunnable(final SetupWizardActivationActivity activity, final String message,
                final int state, final int code) {
        this.activity = activity;
        this.message = message;
        this.state = state;
        this.code = code;
    }

    @Override
    public void run() {
        activity.serviceAdapter.updateItem(message, state, code);
    }
}
