/*
 * Shows the splash layout with a translated loading text for as long as AppSettings reports the
 * app as busy. onResume finishes the screen once it is no longer busy, going home first if this is
 * the task root. Each time the window gains focus, a BusyRedirectTask is posted to run 1.5 seconds
 * later, and Back exits the app.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.data.StringProvider;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Logger;

/**
 * Busy indicator activity.
 */
public class BusyActivity extends ActivityWrapper {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("BusyActivity: Starting.");

		// finish() only requests closing, so the layout and text below are still set up in this
		// call.
		if (this.isTaskRoot()) {
			Logger.log("BusyActivity: Currently as task root. Finishing.");
			finish();
		}

		busyShown = true;
		setContentView(R.layout.splash_screen);
		final StringProvider provider = ((HugoApplication) this.getApplication()).getStringProvider();

		/**
		 * Set the loading text.
		 */
		final TextView loadingTextView = (TextView) findViewById(R.id.loading);
		loadingTextView.setText(provider.getString("ID 01.7_a_v3"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back exits the whole app through ActivityNavigator rather than returning to a
			// previous screen.
			ActivityNavigator.exit(this);
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		/**
		 * Automatically finish if the busy indicator is no longer valid.
		 */
		if (!AppSettings.isBusy(getApplication())) {
			Logger.log("BusyActivity: No longer busy. Finishing.");
			if (this.isTaskRoot()) {
				ActivityNavigator.goHome(this, 0);
			}
			finish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			/**
			 * Run the delayed task after 1.5 seconds.
			 */
			final Handler handler = new Handler();
			// The Handler posts to the current thread's looper; every focus gain schedules another
			// task, so repeated focus changes queue several.
			handler.postDelayed(new BusyRedirectTask(this), 1500L);
		}
	}
}
