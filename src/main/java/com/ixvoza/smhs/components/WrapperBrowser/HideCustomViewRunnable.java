package com.ixvoza.smhs.components.WrapperBrowser;

import com.ixvoza.smhs.components.WrapperBrowser.VideoEnabledWebView.ChromeClientHolder;

/**
 * Runnable that tells the chrome client's listener the custom view has been hidden, so it can be
 * posted to run later.
 */
class HideCustomViewRunnable implements Runnable {
	final ChromeClientHolder holder;

	/**
	 * Constructs an instance of the HideCustomViewRunnable.
	 * @param holder The holder whose client's listener is notified when run.
	 */
	HideCustomViewRunnable(ChromeClientHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		// Notify the listener that the custom view has been hidden
		if(holder.client.listener != null)
		{
			// The listener is read from the holder's client at run time, so the one current when
			// the runnable executes is the one notified.
			holder.client.listener.onHideCustomView();
		}
	}
	}
