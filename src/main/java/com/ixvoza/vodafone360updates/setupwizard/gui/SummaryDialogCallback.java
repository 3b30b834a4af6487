/*
 * Dialog callback for the summary screen. The primary action, for any id, shows the waiting screen
 * and then restores the network state; the secondary action is filtered by id.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

class SummaryDialogCallback implements DialogActionListener {
    
    private final SetupWizardSummaryActivity activity;
    
    SummaryDialogCallback(final SetupWizardSummaryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSecondaryAction(final int id) {
        // Only secondary action id 2 continues the wizard; other ids do nothing.
        if (2 == id) {
            activity.proceed();
        }
    }
    
    @Override
    public void onPrimaryAction(final int id) {
        activity.showWaitingScreen();
        activity.restoreNetworkState();
    }
    
}
