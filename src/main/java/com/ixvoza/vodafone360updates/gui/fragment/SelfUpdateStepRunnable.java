package com.ixvoza.vodafone360updates.gui.fragment;

/**
 * This runnable switches the wrapped dialog to its progress state.
 */
class SelfUpdateStepRunnable implements Runnable {

    final SelfUpdateDialogFragment fragment;

    SelfUpdateStepRunnable(SelfUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posted to switch the dialog into its progress state on the thread that runs it.
        this.fragment.showProgressState();
    }
}
