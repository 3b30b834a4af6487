/*
 * Decides, after the notification is pressed, whether the wizard runs. It asks the comm controller
 * whether the browser experience is supported and files a start-status report with that result. If
 * supported, it shows a snackbar, signals the handler, waits, and completes setup; otherwise it
 * tells the handler to continue into the wizard.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;

/**
 * Runnable that shows the Browser Experience if available, or continues to the setup wizard.
 */
final class BrowserExperienceRunnable implements Runnable {

    final SetupWizardNotificationPressedActivity activity;
    final Handler handler;

    BrowserExperienceRunnable(final SetupWizardNotificationPressedActivity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The same boolean drives both the report and the branch below, so the reported status
        // always matches the path taken.
        final boolean browserSupported = activity.app.getSetupWizardController().getSetupWizardCommController().verifyBrowserExperience(activity.app);

        activity.app.getSetupWizardController().getReportRequestsDispatcher()
        .addReport(AccessEvents.detectStartStatus(activity.app, browserSupported));

        if (browserSupported) {
            activity.log("Start browser experience has been shown. Close setup wizard.");

            activity.log("Start is not installed. Do not show the Landing Page.");

            Snackbar
            .make(
                (CoordinatorLayout) activity.findViewById(R.id.coordinator),
                activity.localize("ID sw_lp_body_browser_no_start_r3"),
                Snackbar.LENGTH_LONG).show();

            // This message is sent before the pause, so the handler can act on it while this
            // thread sleeps.
            final Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);

            try {
                // Blocks the calling thread for 3000 ms, so the long snackbar stays on screen
                // before completeSetup and finish. An interrupt only logs and ends the wait early.
                Thread.sleep(3000);
            }
            catch (final InterruptedException e) {
                activity.logError("Error sleeping", e);
            }

            activity.completeSetup();
            activity.finish();
        }
        else {
            activity.log("Start browser experience was not shown. Continue to setup wizard.");
            final Message msg = handler.obtainMessage();
            // Message 1 makes the handler continue into the wizard.
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
