package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.View;

/**
 * Listener for click event on the primary button of the finish dialog.
 */
final class FinishDialogClickListener implements View.OnClickListener {

    /**
     * The hosting activity must implement DialogOptionListener, or the cast throws
     * ClassCastException.
     */
    final SetupWizardFinishDialog dialog;

    FinishDialogClickListener(final SetupWizardFinishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        ((DialogOptionListener) dialog.getActivity()).onOptionSelected(1);
    }
}
