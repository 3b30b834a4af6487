/*
 * Chrome client for a web view fragment. It feeds load progress to a given progress bar and
 * answers geolocation prompts by handing the current page to the owner's openUrl.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class WebViewChromeClient extends WebChromeClient
{
	final WebViewFragment	owner;
	final ProgressBar		progressBar;

	WebViewChromeClient(final WebViewFragment owner, final ProgressBar progressBar)
	{
		super();
		this.owner = owner;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(final WebView view, final int newProgress)
	{
		super.onProgressChanged(view, newProgress);
		// The bar receives the raw 0 to 100 value, and its visibility is left unchanged.
		progressBar.setProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(final WebView view, final String title)
	{
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
	{
		// geolocation requests open the URL in the external browser
		owner.logDebug("Geolocation requested at " + owner.webView.getUrl() + ". Open in external browser");
		// The page's current URL is passed here, not the origin argument.
		owner.openUrl(owner.webView.getUrl(), true);
	}
}
