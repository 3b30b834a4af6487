/*
 * Web view client for the fragment that records some navigation URLs and logs load errors. It
 * hands unsupported-scheme failures to the owner to open.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewErrorClient extends WebViewClient
{
	final WebViewFragment	owner;

	WebViewErrorClient(final WebViewFragment owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url)
	{
		// The URL is saved only when the last hit test found no known element under the touch; a
		// null view or a null result skips saving.
		if ((view != null) && (view.getHitTestResult() != null) && (view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE))
		{
			owner.lastUrl = url;
		}
		// The superclass default decision is kept, so recording a URL never blocks the load.
		return super.shouldOverrideUrlLoading(view, url);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
	{
		owner.logDebug("WebView ERROR: errorCode = " + errorCode + "; URL = " + failingUrl + "; Reason = " + description);
		// The legacy callback gives no frame information, so an unsupported-scheme failure from
		// any frame goes to openUrl with false.
		if (errorCode == ERROR_UNSUPPORTED_SCHEME)
		{
			owner.openUrl(failingUrl, false);
		}
	}

	@Override
	public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error)
	{
		owner.logDebug("WebView ERROR (M): errorCode = " + error.getErrorCode() + "; URL = " + request.getUrl() + "; Reason = " + error.getDescription());
		// The newer callback acts only for the main frame, so unsupported schemes in embedded
		// resources are logged but not opened.
		if (request.isForMainFrame() && (error.getErrorCode() == ERROR_UNSUPPORTED_SCHEME))
		{
			owner.openUri(request.getUrl());
		}
	}

	@Override
	public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse)
	{
		owner.logDebug("WebView HTTP ERROR: errorCode = " + errorResponse.getStatusCode() + "; URL = " + request.getUrl() + "; Reason = " + errorResponse.getReasonPhrase());
		if (request.isForMainFrame() && (errorResponse.getStatusCode() == ERROR_UNSUPPORTED_SCHEME))
		{
			owner.openUri(request.getUrl());
		}
	}
}
