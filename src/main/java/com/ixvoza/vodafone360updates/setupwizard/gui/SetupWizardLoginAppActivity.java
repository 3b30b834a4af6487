package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.sew.database.IdmInfoTableController;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.EnvironmentSetup;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Setup wizard screen that loads the login page in a WebView over a requested mobile data network,
 * then stores the authentication token.
 */
public class SetupWizardLoginAppActivity extends SetupWizardCommonActivity {
	/** The Webview used to pass request and receive callbacks */
	WebView webView;

	/** Handler used to pass main thread callbacks */
	Handler handler;

	/** Login app url */
	String loginUrl;

	boolean loginDone = false;

	/**
	 * The boolean helps us to identify if the user is already in the middle of
	 * the login process or whether the back button was clicked before the login
	 * started.
	 */
	private boolean backAllowed = true;

	/** Callback used to detect LoginApp loading */
	private ConnectivityManager.NetworkCallback networkCallback;
	private ImageView screenshotView;

    @Override
    public String getScreenId() {
        return "Universal Login App";
    }

	@Override
	public String getLogTag() {
		return "SetupWizardLoginAppActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_wizard_login_app);

		// Optional screenshot file in app storage. It is deleted right after opening, so a
		// recreated activity does not show it again.
		String filename = (String) getIntent().getExtra("extra_screenshot");

		if (filename != null) {
			Bitmap bmp = null;
			// Read the image taken from the webview
			try {
				bmp = BitmapFactory.decodeStream(app.openFileInput(filename));
				app.deleteFile(filename);
			} catch (FileNotFoundException e) {
				// A missing file is only logged, and the screen continues without the screenshot.
				logError("Error trying to read image from file", e);
			}

			// Try to show the screenshot option
			if (bmp != null) {
				screenshotView = (ImageView) findViewById(R.id.screenshot);
				screenshotView.setVisibility(View.VISIBLE);
				screenshotView.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
		}

		handler = new LoginAppMessageHandler(this);

		// Show the waiting screen
		showWaitingScreen();

		setupLoginView();
		trackWizardStart();
	}

	/**
	 * Returns the e-mail of the first Google account, or an empty string if
	 * there is none or the permission is missing.
	 */
	private String getAccountEmail() {
		log("Trying to get email from Account Manager...");
		String validAccountEmail = "";
		// Above API 22 the permission is checked at runtime. Without it the email stays empty.
		if (Build.VERSION.SDK_INT > 22
				&& checkSelfPermission(Manifest.permission.GET_ACCOUNTS_PRIVILEGED) != PackageManager.PERMISSION_GRANTED) {
			log("We do not have the permission to access account manager. Do nothing.");
		} else {
			AccountManager am = AccountManager.get(getApplicationContext());
			Account[] accounts = am.getAccountsByType("com.google");
			// Only the first Google account is used, and only if its name contains '@'.
			if (accounts.length > 0 && accounts[0].name.contains("@")) {
				validAccountEmail = accounts[0].name;
			}
		}

		return validAccountEmail;
	}

	/**
	 * Shows the login screen inside a WebView.
	 */
	private void setupLoginView() {
		log("Setting up views...");
		webView = (WebView) super
				.findViewById(R.id.webview_login_app);
		webView.setWebViewClient(new LoginWebViewClient(this));
		loginUrl = EnvironmentSetup.getLoginAppUrl(app);
		List<ServiceDetails> services = app
				.getSetupWizardController()
				.getDatabaseController()
				.getServiceListTable().getAllServices();
		// "SSP" always comes first, and each service with a non-empty name is appended, for
		// example "SSP,a,b".
		String servicesList = "SSP";
		for (ServiceDetails details : services) {
			if (!TextUtils.isEmpty(details.idm_service_name)) {
				servicesList += "," + details.idm_service_name;
			}
		}
		// Email is optional, so it is enough trying to retrieve it before
		// reporting the event.
		String email = getAccountEmail();
		log("Email obtained from Account Manager: " + email);

		String language = SettingsManager.getStringSetting(app,
				"swlanguageinuse");
		// A missing language falls back to "en". Otherwise it is lowercased, so "DE" becomes "de".
		if (language == null) {
			language = "en";
		} else {
			language = language.toLowerCase();
		}

        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Placeholders are replaced as plain text. An empty email replaces "{email}" with nothing,
        // and placeholders absent from the template are left alone.
        loginUrl = loginUrl
                .replace("{opco}", NetworkUtils.getSimCountryIsoFrom(telephonyManager))
                .replace("{lang}", language)
                .replace("{service}",
                        "SETUPWIZARD")
                .replace("{channel}", "native_app")
                .replace("{returnUrl}",
                        "https://updates.example/")
                .replace("{servicesList}", servicesList)
                .replace("{email}", email);
		log("LoginApp Url: " + loginUrl);

		SmapiReportingController
				.sendEvent(SmapiReportingController
						.universalLoginAppShownEvent(loginUrl, null));

		webView.setVisibility(View.INVISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVisibility(View.VISIBLE);
		// The returned callback is kept so that saveAuthToken or onDestroy can release the network
		// request.
		networkCallback = NetworkUtils.requestMobileDataNetwork(
				getApplicationContext(), 1000, new Handler(),
				new LoginAppPageCallback(this), false);
		log("Setting up views... Completed!");
	}

	/** Save the authToken in the current configuration */
	final void saveAuthToken(final String token) {
		final IdmInfoTableController idmController = app
				.getSetupWizardController()
				.getDatabaseController().getIdmInfoTable();
		// A null token skips saving and keeps the WebView and the network request, but the thread
		// below still starts with it.
		if (token != null) {
			log("Setting authentication token for all services that support it.");
			idmController
					.setValue(
							"authentication_token", token);

			AppSettings.setVfgSsoToken(app, token);
			// Saving the Security Token to the database.
			app.getSetupWizardController().getDatabaseController().getServiceListTable().setSecurityToken(token);

			// We don't need the WebView anymore, we can destroy it.
			destroyWebView();
			// Released as soon as the token is stored. It is nulled so that onDestroy passes null
			// afterwards.
			NetworkUtils.resetNetworkToDefault(getApplicationContext(),
					networkCallback);
			networkCallback = null;
		}
		new Thread(new AuthTokenRetrieveRunnable(this, token, idmController)).start();
	}

	@Override
	protected void onDestroy() {
		NetworkUtils.resetNetworkToDefault(getApplicationContext(), networkCallback);
		networkCallback = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		log("onBackPressed called");
		// backAllowed is false while the waiting screen is shown, and then back only shows a hint.
		if (backAllowed) {
			log("Skip login");
			eventTracker.addReport(
					AccessEvents.pressBack(app, getScreenId()));

			SmapiReportingController.sendEvent(
					SmapiReportingController.universalLoginAppBackEvent(app));

			// Simulates finish.
			Message message = handler.obtainMessage();
			// Sent through the handler rather than finishing directly, so it is processed after
			// any messages already queued.
			message.what = 1;
			handler.sendMessage(message);

		} else {
			Snackbar.make(
					(CoordinatorLayout) findViewById(R.id.coordinator),
					localize("ID sw_on_back_pressed"),
					Snackbar.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the activation page and closes this screen.
	 */
	private void openActivationPage() {
		log("Proceed to Activation page. ");
		Intent i = new Intent(this, SetupWizardActivationActivity.class);
		startActivity(i);
		finish();
	}

	final void continueWithStoredToken() {
		// The success report is added only when the stored token is not flagged invalid. The
		// reminder and the activation page follow in either case.
		if (!SettingsManager.isInvalidToken(app)) {
			/*
			 * We only want to report this if we are sure that we have "using
			 * stored token"
			 */
			eventTracker.addReport(
					AccessEvents.loginAppSuccessful(app, "Universal Login App"));
		}
		SetupWizardUtils.computeReminderTime(
				app,
				2);
		openActivationPage();
	}

	final void restartSummary() {
		SettingsManager.setWifiEnabled(app, true);
		markWizardFinished();
		log("Start SetupWizardSummaryActivity again.");
		startActivity(new Intent(this, SetupWizardSummaryActivity.class));
		finish();
	}

	final void showWaitingScreen() {
		showBusy(localize("ID sw_waiting_screenText"));
	}

	private void showBusy(final String message) {
		// Back presses stay blocked from here until markWizardFinished.
		backAllowed = false;
		final View dialog = findViewById(R.id.busy);
		if (dialog != null) {
			final TextView title = (TextView) dialog
					.findViewById(R.id.progress_description);
			title.setText(message);
			dialog.setVisibility(View.VISIBLE);
			dialog.setOnTouchListener(new BlockTouchListener(this));
		}
	}

	/**
	 * Called when it is OK to unlock back button. If user presses back now we
	 * let them by dismissing the activity
	 */
	public void markWizardFinished() {
		if (screenshotView != null) {
			screenshotView.setVisibility(View.GONE);
		}
		backAllowed = true;
		View dialog = findViewById(R.id.busy);
		if (dialog != null) {
			dialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Destroy the WebView object.
	 */
	private void destroyWebView() {
		log("Destroying the WebView.");
		((ViewGroup) webView.getParent()).removeView(webView);
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

}
