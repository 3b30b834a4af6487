/*
 * Refreshes content off the UI thread and then picks the host's next screen. The loading state is
 * shown first. In the background, content loads only if the SIM is ready, the device is connected
 * and the stored retry-after time has passed. The result has three values: null means error, true
 * means content loaded, and false means terms are required. Both true and false can lead to the
 * terms screen.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.HostActivity.HostState;
import com.ixvoza.smhs.content.ContentLoader;
import com.ixvoza.smhs.network.TermsRequiredException;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataRefreshTask extends AsyncTask<String, String, Boolean> {

	private HostActivity activity;

	public DataRefreshTask(HostActivity activity) {
		this.activity = activity;
	}

	public AsyncTask<String, String, Boolean> startRefresh() {
		return execute();
	}

	@Override
	protected void onPreExecute() {
		activity.showState(HostState.LOADING);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// Stays null when a precondition fails or any exception other than TermsRequiredException
		// is thrown. onPostExecute treats null as the error state.
		Boolean ok = null;
		try {

			// First check if necessary immediate refresh conditions are met
			if(DeviceInfo.isSimReady(activity.getApplicationContext())) {
				
				if(DeviceInfo.isConnected(activity.getApplicationContext())) {

					if(isRetryAllowed(activity.getApplicationContext())) {

						ContentLoader.loadContent(
								activity.getApplicationContext(),
								activity.getLaunchConfig(),
								activity.getViewType(), 
								false);

						// An additional APP refresh starts only when this host isn't in APP view
						// and terms are already accepted.
						if(activity.getViewType() != ViewType.APP && VariableStore.getBooleanVariable(activity, "termsandconditionsaccepted")) {
							RefreshService.startRefresh(activity.getApplicationContext(), true, false, ViewType.APP, true);
						}

						ok = true;
					}
				}
				else
					Logger.warn("Data refresh - Not connected");
			}
			else
				Logger.warn("Data refresh - Sim not ready");

		} 
		catch(TermsRequiredException err) {
			Logger.info("Need to show Terms and Conditions");
			ok = false;
		}
		catch (Exception err) {
			Logger.logException(err);
		}
		return ok;
	}

	private boolean isRetryAllowed(Context context) {

		boolean allow = true;

		// With no stored value, Long.MIN_VALUE makes this check pass. The block includes the
		// stored instant itself: a stored 5000 with now 5000 is blocked, while now 5001 is
		// allowed.
		long retryAfterTime = VariableStore.getLongVariable(context, "retryaftertime", Long.MIN_VALUE);
		if(System.currentTimeMillis() <= retryAfterTime) {

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Logger.warn("Data refresh - No data refresh allowed due to server overload/crash untill: %s", dateFormat.format(new Date(retryAfterTime)));
			allow = false;
		}

		return allow;
	}

	@Override
	protected void onPostExecute(Boolean success) {

		// The activity may be finishing once the background work ends, and then no screen is
		// shown.
		if(activity == null || activity.isFinishing()) {
			return;
		}

		if(success == null)
			activity.showState(HostState.ERROR);
		else if (success) {
			// Even after a successful load, the web page opens only when terms are accepted.
			if (VariableStore.getBooleanVariable(activity, "termsandconditionsaccepted")) {
				activity.loadWebPage();
			} else {
				Navigation.openTermsForResult(activity, 1, ViewType.APP);
			}
		} else {
			// False only comes from TermsRequiredException, so the terms screen is opened
			// with request code 1, as in the not-yet-accepted branch.
			Navigation.openTermsForResult(activity, 1, ViewType.APP);
		}

		return;
	}

}
