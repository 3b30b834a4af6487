/*
 * A sign-in screen that hosts a web page in a WebView, loads it over a requested mobile data
 * network and reads the page title after each load to decide the outcome. Once the view exists,
 * trackScreen wipes web storage, cookies and cache, then asks NetworkUtils for a mobile network
 * with a 3000 ms timeout and an AuthUrlLoader. handlePageFinished maps the titles SUCCESS, ERROR
 * and CANCEL to token extraction, error or back. Those outcomes go through onLoginSuccess,
 * onLoginError or onLoginBacked, which release the network request, clear busy and post a code to
 * LoginHandler, where the screen work is done. Subclasses supply navigation, loading and content
 * visibility, and may prefix every reporting and dialog key.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HomeRequest;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.Cookie;
import com.ixvoza.vodafone360updates.utils.DialogUtils;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.AppLog;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.helpers.LocalizedStringCatalog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseLoginFragment extends AbstractFragment {

	/**
	 * Set to null by destroyWebView, so every later use checks for null first.
	 */
	protected WebView webView;
	String baseUrl;
	/**
	 * Starts true, so a back press before the first page finishes loading does nothing in
	 * isReportable.
	 */
	private boolean busy = true;
	private Handler handler;
	/**
	 * Non-null only while a mobile network request made in trackScreen is still registered;
	 * resetNetwork releases it and clears the field.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;
	protected HugoApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (HugoApplication) getActivity().getApplicationContext();
		Bundle arguments = getArguments();
		// getArguments must be non-null here; a fragment created without arguments fails with a
		// NullPointerException.
		baseUrl = arguments.getString("extra_base_url");
		// Created with the no-argument Handler constructor on the thread running onCreate, so
		// posted outcome codes are handled on that thread's looper.
		handler = new LoginHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vodafone_id_login_screen, container, false);
		webView = (WebView) view.findViewById(R.id.webview_login_app);
		webView.setVisibility(View.INVISIBLE);
		webView.setWebViewClient(new LoginWebViewClient(this));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Disables the cache so each sign-in page comes from the network and not from an earlier
		// response.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A valid token stored while the screen was paused skips the web flow. Otherwise a dialog
		// hidden by onPause is shown again if its weak reference still holds.
		SecureToken secureToken = AppSettings.getSecureToken(getAppContext());
		if (secureToken != null && secureToken.isStillValid()) {
			logDebug("Got SecureToken while fragment was paused. Advancing to next screen.");
			resetNetwork();
			navigateNext();
		} else if (dialogRef != null && dialogRef.get() != null) {
			dialogRef.get().show();
		}
	}

	/**
	 * Weak, so the fragment does not keep a closed dialog in memory; once it is collected,
	 * onResume has nothing to show again.
	 */
	private WeakReference<AlertDialog> dialogRef;

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed while paused so the dialog does not stay up over other screens; onResume shows
		// it again.
		if (dialogRef != null && dialogRef.get() != null) {
			dialogRef.get().dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the network request before the superclass tears the fragment down.
		resetNetwork();
		super.onDestroy();
	}

	public abstract void hideLoading();

	public abstract void hideContent();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		logDebug("Loading url after views are created");
		// Despite its name, trackScreen is what starts the sign-in load.
		trackScreen();
	}

	protected void trackScreen() {
		// Clearing first means handlePageFinished cannot read an SSPID cookie left over from an
		// earlier session.
		clearWebData(webView);
		networkCallback = NetworkUtils.requestMobileDataNetwork(application, 3000,
				new Handler(), new AuthUrlLoader(this), false);
	}

	private void clearWebData(WebView webView) {
		WebStorage.getInstance().deleteAllData();
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();

		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
		}
	}

	@Override
	public boolean isReportable() {
		logDebug("onBackPressed called. Busy:" + isBusy());
		if (!isBusy()) {
			logDebug("Skip login");
			onLoginBacked();
		}
		return false;
	}

	protected void onLoginBacked() {
		resetNetwork();
		setBusy(false);
		// The content is hidden before the back code is posted, so the screen is cleared before
		// navigateBack runs.
		setContentVisibility(View.GONE);
		logDebug("sendLoginBacked");
		sendHandlerMessage(1);
	}

	protected void onLoginSuccess() {
		resetNetwork();
		setBusy(false);
		logDebug("sendLoginSuccess");
		sendHandlerMessage(2);
		// The reporting event is sent after the success code is posted, so it does not wait for
		// the success dialog.
		SmapiController.getInstance().sendVodafoneId(getSuccessEventKey());
	}

	protected void onLoginError() {
		resetNetwork();
		setBusy(false);
		logDebug("sendLoginError");
		sendHandlerMessage(3);
		SmapiController.getInstance().sendVodafoneId(getErrorMessageKey());
	}

	private void sendHandlerMessage(int messageLoginError) {
		// handler is created in onCreate, so an outcome before onCreate would throw a
		// NullPointerException.
		Message message = handler.obtainMessage();
		message.what = messageLoginError;
		handler.sendMessage(message);
	}

	static class LoginHandler extends Handler {

		/**
		 * Weak, so a queued message does not keep a destroyed fragment alive; a message that
		 * arrives after the fragment is collected is dropped.
		 */
		private final WeakReference<BaseLoginFragment> fragmentRef;

		public LoginHandler(BaseLoginFragment baseLoginFragment) {
			fragmentRef = new WeakReference<>(baseLoginFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseLoginFragment reference = fragmentRef.get();
			if (reference == null) {
				return;
			}
			// 1: back, 2: success, 3: error
			switch (msg.what) {
				case 1:
					reference.handleBackAction();
					break;

				case 2:
					reference.finishLoginSuccess();
					break;

				case 3:
					reference.handleLoginError();
					break;
			}
		}
	}

	protected void finishLoginSuccess() {
		// Once the WebView is destroyed, later setWebVisibility calls do nothing.
		destroyWebView();
		setContentVisibility(View.GONE);
		hideContent();
		showSuccessDialog(getActivity());
	}

	protected void handleBackAction() {
		logDebug("Login Back action");
		destroyWebView();
		navigateBack();
	}

	public abstract void navigateBack();

	public abstract void navigateNext();

	void handleLoginError() {
		logDebug("Login error");
		// Unlike the success and back paths, the error path only hides the WebView and keeps it.
		setWebVisibility(View.GONE);
		setContentVisibility(View.GONE);
		hideContent();
		showErrorDialog(getActivity());
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Titles are matched exactly and case-sensitively; a null or empty title falls through to the
	 * last branch. For example, a title "Sign in" shows the page and clears busy, while "SUCCESS"
	 * with an SSPID cookie starts the authorization check.
	 */
	public void handlePageFinished(WebView webView, String url) {
		hideLoading();
		// Hidden first; only the last branch, for an ordinary page, makes it visible again.
		setWebVisibility(View.GONE);
		String title = webView.getTitle();
		logDebug("handlePageFinished title: " + title);
		if (isStringEqual(title, "SUCCESS")) {
			SecureToken cookie = getSecureTokenFromCookies(url);
			logDebug("Got secureToken from cookieManager: " + cookie);
			if (cookie != null) {
				setContentVisibility(View.VISIBLE);
				// Busy is set again so back presses are ignored while the check runs.
				setBusy(true);
				// The authorization check runs on a new thread, not on the thread that handles
				// page events.
				new Thread(new AuthorizationCheckRunnable(this, cookie)).start();
			} else {
				logDebug("Status is success but no cookie");
				onLoginError();
			}
		} else if (isStringEqual(title, "ERROR")) {
			onLoginError();
		} else if (isStringEqual(title, "CANCEL")) {
			onLoginBacked();
		} else {
			setWebVisibility(View.VISIBLE);
			hideContent();
			setBusy(false);
		}
	}

	public abstract void setContentVisibility(int visibility);

	public void handleNetworkCheck() {
		if (webView != null) {
			// Blanks the current page before a dialog appears. With IP traffic available the
			// generic error dialog is shown, otherwise the no-network dialog.
			webView.loadUrl("about:blank");
		}
		if (getActivity() != null && !getActivity().isFinishing()) {
			boolean networkAvailable = NetworkUtils.isIpTrafficAvailable(getAppContext());
			if (networkAvailable) {
				showErrorDialog(getActivity());
			} else {
				showNoNetworkDialog(getActivity());
			}
		}
	}

	protected void destroyWebView() {
		logDebug("Destroying the WebView.");
		if (webView != null) {
			// The view is taken out of its parent before destroy, and the field is set to null so
			// every null check elsewhere turns later calls into no-ops.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Unregisters the callback once through the application context. Later calls only write a
	 * log line.
	 */
	private void resetNetwork() {
		if (application != null && networkCallback != null) {
			logDebug("Reseting network to default");
			NetworkUtils.resetNetworkToDefault(application, networkCallback);
			networkCallback = null;
		} else {
			logDebug("Could not reset network to default");
		}
	}

	protected Map<String, String> getRequestHeaders() {
		// A HomeRequest is built only to reuse its headers; it is never sent here.
		HomeRequest homeRequest = new HomeRequest(application, null, new Link(), false);
		return homeRequest.getRequestHeaders();
	}

	protected void setWebVisibility(int visibility) {
		// Skips the call when the visibility is already the requested value.
		if (webView != null && visibility != webView.getVisibility()) {
			webView.setVisibility(visibility);
		}
	}

	@Override
	public boolean isMainScreen() {
		return false;
	}

	@Override
	public String getFragmentName() {
		return "BaseLoginFragment";
	}

	@Override
	public FragmentAnimations getTransition() {
		return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
	}

	@Override
	public void logDebug(String message) {
		AppLog.log(getLogTag() + ": " + message);
	}


	/**
	 * Returns null when the URL has no cookies, when parsing throws, or when no cookie is named
	 * exactly SSPID. The first match wins: if parseCookies yields SSPID with value xyz, the
	 * token's SSPID is xyz.
	 */
	private SecureToken getSecureTokenFromCookies(String url) {
		SecureToken token = null;
		CookieManager cookieManager = CookieManager.getInstance();
		String cookiesForUrl = cookieManager.getCookie(url);
		logDebug("CookiesForUrl: " + cookiesForUrl);
		if (!TextUtils.isEmpty(cookiesForUrl)) {
			List<Cookie> cookies;
			try {
				cookies = Cookie.parseCookies(cookiesForUrl);
			} catch (Exception e) {
				cookies = new ArrayList<>();
			}
			for (Cookie cookie : cookies) {
				logDebug("Searching for SSPID cookie " + cookies);
				if (cookie.getName().equals("SSPID")) {
					token = new SecureToken();
					token.setSSPID(cookie.getValue());
					break;
				}
			}
		}
		return token;
	}

	private void showNoNetworkDialog(Activity activity) {
		// Only one dialog at a time: if the last stored dialog is still showing, or the activity
		// is gone or finishing, the request is only logged.
		if (!isDialogShowing() && activity != null && !activity.isFinishing()) {
			String title = LocalizedStringCatalog.translate(activity, "so.dialog.nonetwork.title");
			String message = LocalizedStringCatalog.translate(activity, "so.dialog.nonetwork.message");
			String exit = LocalizedStringCatalog.translate(activity, "so.dialog.nonetwork.action.cancel");
			String retry = LocalizedStringCatalog.translate(activity, "so.dialog.nonetwork.action.retry");
			// Retry is the positive button and exit the negative one; each gets its own reporting
			// key.
			AlertDialog dialog = DialogUtils.showConfirmDialog(activity, title, message, retry,
					retryListener(getNetworkRetryKey()), exit,
					exitListener(getNetworkExitKey()), getNetworkDialogKey());
			setDialog(dialog);
		} else {
			logDebug("Dialog Error Network - another dialog was already visible " + isDialogShowing());
		}
	}

	private void showErrorDialog(Activity activity) {
		if (!isDialogShowing() && activity != null && !activity.isFinishing()) {
			String title = LocalizedStringCatalog.translate(activity, "so.vodafoneid.error.dialog.title");
			String message = LocalizedStringCatalog.translate(activity, "so.vodafoneid.error.dialog.text");
			String positive = LocalizedStringCatalog.translate(activity, "so.vodafoneid.error.dialog.positive.label");
			String negative = LocalizedStringCatalog.translate(activity, "so.vodafoneid.error.dialog.negative.label");
			AlertDialog dialog = DialogUtils.showConfirmDialog(activity, title, message, positive,
					retryListener(getErrorRetryKey()),
					negative, exitListener(getErrorExitKey()), getErrorDialogKey());
			setDialog(dialog);
		} else {
			logDebug("Error Dialog - another dialog was already visible " + isDialogShowing());
		}
	}

	private void showSuccessDialog(Activity activity) {
		if (!isDialogShowing() && activity != null && !activity.isFinishing()) {
			String title = LocalizedStringCatalog.translate(activity, "so.vodafoneid.success.dialog.title");
			String message = LocalizedStringCatalog.translate(activity, "so.vodafoneid.success.dialog.text");
			String positive = LocalizedStringCatalog.translate(activity, "so.vodafoneid.success.dialog.positive.label");
			// The success dialog has a single button, so the negative text and listener are null.
			AlertDialog dialog = DialogUtils.showConfirmDialog(activity, title, message, positive,
					okListener(getSuccessButtonKey()), null,
					null, getSuccessDialogKey());
			setDialog(dialog);
		} else {
			logDebug("Success Dialog - another dialog was already visible " + isDialogShowing());
		}
	}

	/**
	 * Positive buttons on the error and network dialogs use LoginRetryDialogListener, negative
	 * ones LoginRetryAuthDialogListener, and the success button LoginCancelDialogListener.
	 */
	private DialogInterface.OnClickListener retryListener(String key) {
		return new LoginRetryDialogListener(this, key);
	}

	private DialogInterface.OnClickListener exitListener(String key) {
		return new LoginRetryAuthDialogListener(this, key);
	}

	private DialogInterface.OnClickListener okListener(String key) {
		return new LoginCancelDialogListener(this, key);
	}

	private boolean isStringEqual(String text, String value) {
		// A null or empty text never matches; compareTo returning 0 means the strings are equal.
		return !TextUtils.isEmpty(text) && text.compareTo(value) == 0;
	}

	private void setDialog(AlertDialog dialog) {
		dialogRef = new WeakReference<>(dialog);
	}

	private boolean isDialogShowing() {
		// A collected or never-set dialog counts as not showing.
		return dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing();
	}

	private String getSuccessEventKey() {
		// Each key is the prefix followed by a fixed suffix; a prefix p gives p then
		// success_vodafone_id.
		return getKeyPrefix() + "success_vodafone_id";
	}

	private String getErrorMessageKey() {
		return getKeyPrefix() + "error_vodafone_id";
	}

	private String getErrorRetryKey() {
		return getKeyPrefix() + "vodafone_id_error_dialog_button_retry";
	}

	private String getErrorExitKey() {
		return getKeyPrefix() + "vodafone_id_error_dialog_button_exit";
	}

	private String getErrorDialogKey() {
		return getKeyPrefix() + "vodafone_id_error_dialog";
	}

	private String getSuccessButtonKey() {
		return getKeyPrefix() + "vodafone_id_success_button_positive";
	}

	private String getSuccessDialogKey() {
		return getKeyPrefix() + "vodafone_id_success_dialog";
	}

	private String getNetworkRetryKey() {
		return getKeyPrefix() + "vodafone_id_network_error_dialog_button_retry";
	}

	private String getNetworkExitKey() {
		return getKeyPrefix() + "vodafone_id_network_error_dialog_button_exit";
	}

	private String getNetworkDialogKey() {
		return getKeyPrefix() + "vodafone_id_network_error_dialog";
	}

	/**
	 * Subclasses override this to set apart every reporting and dialog key built below.
	 */
	protected String getKeyPrefix() {
		return "";
	}
}
