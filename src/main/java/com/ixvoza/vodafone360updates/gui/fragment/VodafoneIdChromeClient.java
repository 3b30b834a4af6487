/*
 * Mirrors page load progress in the owner's progress bar and switches the bar to determinate mode.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class VodafoneIdChromeClient extends WebChromeClient
{
	final VodafoneIdFragment	owner;

	VodafoneIdChromeClient(final VodafoneIdFragment owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(final WebView webView, final int progress)
	{
		super.onProgressChanged(webView, progress);
		// The bar is made visible on every update, even at 100, so nothing in this class hides it.
		if (owner.progressBar.getVisibility() != View.VISIBLE)
		{
			owner.progressBar.setVisibility(View.VISIBLE);
		}
		owner.progressBar.setIndeterminate(false);
		owner.progressBar.setProgress(progress);
	}
}
