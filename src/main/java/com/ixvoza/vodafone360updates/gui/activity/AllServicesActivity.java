/*
 * Sends any launch of this screen on to the After Launch screen, marked with the launcher
 * category, and then closes itself; the redirect runs from both onCreate and onResume.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvoza.vodafone360updates.utils.Logger;

public class AllServicesActivity extends Activity {

	/**
	 * Closes this activity and redirects to the After Launch screen.
	 */
	private void redirectToAfterLaunch() {
		getIntent();
			Logger.log("AfterLaunchActivity: Creating intent with AllServicesActivity class. ");
			Intent intent = new Intent(this, AfterLaunchActivity.class);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

		startActivity(intent);
		// Finishing keeps this screen off the back stack, so Back skips it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		redirectToAfterLaunch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		redirectToAfterLaunch();
	}

}
