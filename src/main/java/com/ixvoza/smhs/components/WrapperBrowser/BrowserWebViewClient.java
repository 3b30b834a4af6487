/*
 * Handles navigation, load results and errors for the host activity's web view. Links with an http
 * or https scheme are reloaded in the host's web view with headers built from its launch config.
 * Any other scheme is passed to ActionHandler. onReceivedError only sets a flag, and
 * onPageFinished reads it to show either the error state or the web state. After a successful load
 * it flushes cookies and tracks the SSPID cookie, which can start a widget refresh or finish the
 * host, and it reports the load time. The remaining callbacks call super and log.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.HostActivity.HostState;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.app.AppLoadedEvent;
import com.ixvoza.smhs.events.neterr.NetErrConnEvent;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.ConnectionState;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.PackageUtils;
import com.ixvoza.smhs.widget.DashboardWidget;

public class BrowserWebViewClient extends WebViewClient {

	private HostActivity host;
	/**
	 * Shared between loads. It stays true from a failure until the next onPageFinished resets it.
	 */
	private boolean pageLoadFailed = false;

	public BrowserWebViewClient(HostActivity host) {
		this.host = host;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		Logger.info("Load Resource: %s", url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.info("Override Url Loading: %s", url);

		// Both branches return true, so WebView never continues the navigation itself. Web links
		// are reloaded so the host's headers go with them.
		if (url.startsWith("http:") || url.startsWith("https:")) {
			host.getWebView().loadUrl(url,
					host.buildHeaders(host.getLaunchConfig(), false));
		} else {

			// A non-web scheme is passed to ActionHandler with APP view type, and the web view
			// stays on the current page.
			new ActionHandler(
					host.getApplicationContext(), 
					url, 
					null, 
					null, 
					null,
					null, 
					false, 
					false).perform(ViewType.APP);
		}

		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.info("Page Started: %s", url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.info("Page Finished: %s", url);

		// pageLoadFailed is set in onReceivedError and cleared here once the error state is
		// shown, so only the failed load shows the error state.
		if (pageLoadFailed) {
			pageLoadFailed = false;
			host.showState(HostState.ERROR);
		}
		else {
			host.getCookieHelper().flushCookies();
			host.showState(HostState.WEB);

			// A refresh starts only when the stored flag is false and the cookie is now present.
			// For example, stored false and cookie true triggers a refresh, while stored true and
			// cookie true does not.
			boolean sspidCookieNowPresent = host.getCookieHelper().hasCookie(url, "SSPID");
			if (DashboardWidget.hasWidgets(host.getApplicationContext()) && !host.isSspidPresent() && sspidCookieNowPresent
					&& DeviceInfo.getConnectionState(host.getBaseContext()) == ConnectionState.CONNECTED) {

				RefreshService.startRefresh(host.getApplicationContext(), true, false, ViewType.APP, false);
			}
			// Stored after the check, so the next finished page compares against this page's
			// result.
			host.setSspidPresent(sspidCookieNowPresent);

			// finish() does not return early, so the HTML logging and load-time event below still
			// run for this page.
			if (sspidCookieNowPresent && PackageUtils.isUpdateVersionOk(host, host.getPackageManager())) {
				host.finish();
			}

			if(Logger.isEnabled()) {
				try {
					// Only when logging is on, this runs script that passes the page's whole html
					// markup to window.VFStartAPI.processHTML.
					view.loadUrl("javascript:window.VFStartAPI.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				} catch (Exception e) {
					Logger.logExceptionWithMessage(e, "Unable to print HTML");
				}
			}

			// Skipped when no positive start time is set. With a start of 1000 ms and a current
			// time of 3500 ms, the reported load time is 2500 ms.
			if (host.getStartTime() > 0) {
				long loadTime = System.currentTimeMillis() - host.getStartTime();

				SmapiManager.addEvent(new AppLoadedEvent(
						DeviceInfo.getNetworkInfo(host.getApplicationContext()), 
						com.facebook.device.yearclass.YearClass.get(host.getApplicationContext()), 
						ViewType.APP,
						loadTime));
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// No state change here. The error screen appears when onPageFinished sees this flag.
		pageLoadFailed = true;
		SmapiManager.addEvent(new NetErrConnEvent(
				DeviceInfo.getNetworkInfo(host.getApplicationContext()), 
				com.facebook.device.yearclass.YearClass.get(host.getApplicationContext()), 
				ViewType.APP, 
				errorCode, 
				description, 
				failingUrl));

		Logger.error("Received Error: %d, %s, %s", errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
		Logger.info("Received Http Auth Request");
	}

	@Override
	public void onReceivedLoginRequest(WebView view, String realm,
			String account, String args) {
		super.onReceivedLoginRequest(view, realm, account, args);
		Logger.info("Received Login Request");
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// WebViewClient's default handling cancels the load on an SSL error, so this only adds
		// logging.
		super.onReceivedSslError(view, handler, error);
		Logger.info("Received Ssl Error");
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		super.onFormResubmission(view, dontResend, resend);
		Logger.info("Form Resubmission");
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
		Logger.info("Unhandled Key Event");
	}
}
