package com.ixvoza.vodafone360updates.setupwizard.gui;

/**
 * Starts a new thread that sends the buttons message to the summary handler.
 */
class SummaryHandlerPoster implements Runnable {
    
    final SetupWizardSummaryActivity activity;
    
    SummaryHandlerPoster(final SetupWizardSummaryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // The extra thread only posts a message, so showButtons still runs on the handler's
        // thread.
        new Thread(new SummaryMessageSender(this)).start();
    }
}
