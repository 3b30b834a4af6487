package com.ixvoza.smhs.components.WrapperBrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView whose chrome client tells a listener when a full-screen (video) view closes.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hears about the full-screen view of the chrome client.
	 */
	public interface CustomViewListener {
		void onHideCustomView();
	}

	/**
	 * Chrome client that hands the close of its full-screen view to its listener, on the UI
	 * thread through {@link HideCustomViewRunnable}.
	 */
	public static class VideoChromeClient extends WebChromeClient {
		CustomViewListener listener;
		private final ChromeClientHolder holder = new ChromeClientHolder(this);
		private final WebView webView;

		public VideoChromeClient(WebView webView, CustomViewListener listener) {
			this.webView = webView;
			this.listener = listener;
		}

		@Override
		public void onHideCustomView() {
			webView.post(new HideCustomViewRunnable(holder));
		}
	}

	/**
	 * Holds the chrome client for runnables posted on its behalf.
	 */
	static class ChromeClientHolder {
		final VideoChromeClient client;

		ChromeClientHolder(VideoChromeClient client) {
			this.client = client;
		}
	}
}
