package com.ixvoza.vodafone360updates.sew.controller.state;

import android.app.Application;
import android.content.Context;

import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * The setup wizard's state at start-up. init runs in the main process only, before the wizard
 * controller is initialised, and logs the stored wizard status (1 completed, 2 pending, as
 * SettingsManager stores it).
 */
public final class SetupWizardState {

	private SetupWizardState() {
	}

	public static void init(Context context) {
		// The application context is used so that SettingsManager reads the app-wide settings,
		// whatever context the caller passed.
		Application application = (Application) context.getApplicationContext();
		// This only logs; no stored status is changed here.
		Logger.log("SetupWizardState: stored Setup Wizard status: " + SettingsManager.getSetupWizardStatus(application));
	}
}
