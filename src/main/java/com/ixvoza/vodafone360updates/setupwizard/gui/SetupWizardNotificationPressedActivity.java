/*
 * Handles a press on the wizard's resume notification: it shows the busy view, reports the resume
 * through the report dispatcher and a SMAPI event, then either goes straight on or runs a start
 * status check first. When SettingsManager.isSwCheckStartStatus or isNonHappyPathEnabled returns
 * true, continueToWizard runs at once. Otherwise the busy text changes, and a
 * BrowserExperienceRunnable starts on a new thread with a NotificationPressedHandler bound to this
 * activity.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

/**
 * Displays a waiting page and, if needed, runs a start check. Shown when the
 * resume notification of the wizard is pressed.
 *
 */
public class SetupWizardNotificationPressedActivity extends SetupWizardCommonActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_wizard_waiting_screen);

        final View dialog = findViewById(R.id.busy);
        dialog.setVisibility(View.VISIBLE);

		// The report is wrapped so that a failure while queuing it is only logged and does not
		// stop the rest of onCreate.
		try {
			app.getSetupWizardController()
					.getReportRequestsDispatcher()
					.addReport(AccessEvents.resumeWizard(app, "resume_sew_notification"));
		} catch(Exception ex) {
			logError("Error sending resume sw notification report.", ex);
		}
		
		SmapiReportingController.sendEvent(SmapiReportingController.resumeWizardClickedEvent(app));
		
		log("Notification pressed.");
		log("Check if start check is enabled...");

		if (SettingsManager.isSwCheckStartStatus(app)) {
			log("Start check is disabled. Maybe we're in services installation? Continue to Setup Wizard");
			continueToWizard();
		} else {
			log("Check if non happy is enabled");
			if (SettingsManager.isNonHappyPathEnabled(app)) {
				log("Opco does not have Start. Continue to Setup Wizard");
				continueToWizard();
			} else {
				log("Opco has Start.");
				final TextView title = (TextView) findViewById(R.id.progress_description);
				title.setText(localize("ID sw_checking_start_status_r3"));

				NotificationPressedHandler handler = new NotificationPressedHandler(this);
				new Thread(new BrowserExperienceRunnable(this, handler)).start();
			}
		}
	}

	final void continueToWizard() {
		log("saving wizard type to RESUME");
		// The wizard type is stored as resumeWizard before any screen is chosen.
		SettingsManager.setSewCurrentType(app, "resumeWizard");
		// Check if the Setup Wizard is already running
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		String packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
		int activitiesNo = am.getRunningTasks(1).get(0).numActivities;
		String ourPkgName = getApplicationContext().getPackageName();

		log("am.getRunningTasks(1).get(0).topActivity.getPackageName(): " + packageName);
		log("am.getRunningTasks(1).get(0).numActivities: " + activitiesNo);
		log("getApplicationContext().getPackageName(): " + ourPkgName);

		// If the top task belongs to this app and holds more than this one activity, the wizard
		// counts as already open, so only this screen closes.
		if (ourPkgName.equals(packageName) && activitiesNo > 1) {
			// The wizard is already running, so only this screen is closed.
			finish();
			return;
		} else {
			log("Check if start check is enabled...");
				// With the start status flag set, the flow skips the welcome screen and opens
				// activation directly.
				if (SettingsManager.isSwCheckStartStatus(app)) {
				log("Start check is disabled. Maybe we're in services installation? Continue to Activation Activity");
				Intent intent = new Intent(app, SetupWizardActivationActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			Intent intent = new Intent(app, SetupWizardWelcomeActivity.class);
			// The extra tells the welcome screen that it was opened from the notification.
			intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);
			startActivity(intent);
		}
		finish();
	}

    @Override
    public String getScreenId() {
        return null;
    }

	@Override
	public String getLogTag() {
		return "SetupWizardNotificationPressedActivity";
	}
}
