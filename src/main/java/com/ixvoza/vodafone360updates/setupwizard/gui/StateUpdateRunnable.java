/*
 * Holds a message and state and, when run, passes them to the service adapter's setStatus,
 * applying the change on whichever thread executes it.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

final class StateUpdateRunnable implements Runnable {
    final SetupWizardActivationActivity activity;
    final String message;
    final int state;

    StateUpdateRunnable(final SetupWizardActivationActivity activity, final String message,
            final int state) {
        this.activity = activity;
        this.message = message;
        this.state = state;
    }

    @Override
    public void run() {
        activity.serviceAdapter.setStatus(message, state);
    }
}
