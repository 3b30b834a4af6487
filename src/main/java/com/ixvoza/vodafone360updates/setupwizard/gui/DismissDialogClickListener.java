/*
 * Closes the finish dialog on click, first sending a close event that names the package stored in
 * settings for that dialog.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.app.Application;
import android.view.View;

import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

/**
 * Listener for click event on the final campaign dialog.
 */
final class DismissDialogClickListener implements View.OnClickListener {

    final SetupWizardFinishDialog dialog;
    final Application application;

    DismissDialogClickListener(final SetupWizardFinishDialog dialog,
            final Application application) {
        this.dialog = dialog;
        this.application = application;
    }

    @Override
    public void onClick(final View v) {
        // The package name is read from settings through the Application passed at construction,
        // not from the dialog itself.
        SmapiReportingController
                .sendEvent(SmapiReportingController.finalDialogCloseEvent(
                    application, SettingsManager.getFinishDialogPackageName(application)));

        dialog.dismiss();
    }
}
