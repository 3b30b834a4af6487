/*
 * Web view client for the login fragment that logs each navigation and error and passes page
 * completion and failures back to the fragment. Navigation is never intercepted, because both
 * shouldOverrideUrlLoading overloads defer to the default after logging. When a page finishes, a
 * script adds a viewport tag that disables zoom, and then the fragment's handlePageFinished runs.
 * Both onReceivedError overloads call handleNetworkCheck for any error, while HTTP errors do so
 * only for the main frame, which is known only from LOLLIPOP on.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginWebViewClient extends WebViewClient {
    final BaseLoginFragment fragment;
    LoginWebViewClient(BaseLoginFragment fragment){
        this.fragment = fragment;
    }
    /**
     * Logs the requested URL and, on LOLLIPOP and above, its request headers.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Before LOLLIPOP the request getters are unavailable, so the fallback logs the view's
        // current URL instead of the requested one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.logDebug("Loading url: " + request.getUrl() + " With headers: " + request.getRequestHeaders());
        } else {
            fragment.logDebug("Loading getUrl: " + view.getUrl());
        }
        // Returning the default result lets the web view load the URL itself.
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Logs the requested URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        fragment.logDebug("Loading url: " + url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.logDebug("Page Finished Loading: " + url);
        //This script adds a viewport meta tag that disables user scaling
        String platformSpecificScript = "javascript:var newMeta = document.createElement('meta');" +
                "newMeta.setAttribute('name', 'viewport');" +
                "newMeta.setAttribute('content', 'user-scalable=no, width=device-width');" +
                "document.getElementsByTagName('head')[0].appendChild(newMeta);";
        // The script is loaded as a javascript: URL into the finished page, so it runs in that
        // document and relies on it having a head element.
        view.loadUrl(platformSpecificScript);
        // The fragment is notified after the viewport script has been queued.
        fragment.handlePageFinished(view, url);
        super.onPageFinished(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.logDebug("onReceivedError: Webview received error: " + errorCode + " " + description + " " + failingUrl);
        // This deprecated overload serves older platforms; both error overloads end in the same
        // network check.
        fragment.handleNetworkCheck();
    }

    /**
     * Reports when the page received an error.
     *
     * @param view    webview received the error
     * @param request request that generated the error
     * @param error   type of the error
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        fragment.logDebug("Webview called onReceivedError");
        // The detailed log needs M for the WebResourceError getters, but the network check runs on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.logDebug("OnReceivedError on view url=" + view.getUrl() + " WebResourceRequest: url=" + request.getUrl()
                    + " method=" + request.getMethod() + " WebResourceError: description=" + error.getDescription()
                    + " errorCode=" + error.getErrorCode());
        }
        fragment.handleNetworkCheck();
    }

    /**
     * Logs HTTP errors and runs the network check when the error is for the main frame.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        fragment.logDebug("Webview called onReceivedHttpError: " + view.getUrl());
        // Stays false below LOLLIPOP, so there HTTP errors are only logged and never start the
        // network check.
        boolean isForMainFrame = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isForMainFrame = request.isForMainFrame();
            fragment.logDebug("WebView received HTTP ERROR: errorCode = " + errorResponse.getStatusCode() + "; VIEW_URL = "
                    + view.getUrl() + "; REQUEST_URL = " + request.getUrl().toString() + "; Reason = "
                    + errorResponse.getReasonPhrase() + "; MIME: = " + errorResponse.getMimeType() + "; MAINFRAME: = "
                    + isForMainFrame);
        } else {
            // Logs the fragment's own web view URL, not the view parameter.
            fragment.logDebug("WebView received HTTP ERROR ; WEBVIEW URL = " + fragment.webView.getUrl());
        }
        // Errors for subresources such as images or scripts are ignored, so a broken asset does
        // not start a network check.
        if (isForMainFrame) {
            fragment.handleNetworkCheck();
        }
    }
}
