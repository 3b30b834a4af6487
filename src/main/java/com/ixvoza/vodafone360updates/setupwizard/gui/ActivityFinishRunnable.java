package com.ixvoza.vodafone360updates.setupwizard.gui;

/**
 * Runnable for closing the activity on the UI thread.
 */
final class ActivityFinishRunnable implements Runnable {
    /**
     * Reaches the activity through the receiver, so it finishes whichever activity that receiver
     * was built for.
     */
    final ActivityFinishReceiver receiver;

    ActivityFinishRunnable(final ActivityFinishReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.finish();
    }
}
