package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides the terms screen's busy view once the page has loaded; a page that fails to load shows
 * the connection error dialog instead.
 */
class TermsWebViewClient extends WebViewClient {

    /**
     * The screen whose busy view and error dialog this client drives; it is held for as long as
     * the client lives.
     */
    private final TermsAndConditionsActivity activity;

    TermsWebViewClient(final TermsAndConditionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideBusy();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // The platform's error code and the failing URL are logged before the dialog is shown.
        activity.log("ERROR CODE(" + errorCode + ") DESCRIPTION(" + description + ") URL(" + failingUrl + ")");

        // Every load error shows the dialog; hiding the busy view is left to onPageFinished.
        activity.showNoWebViewDialog();
    }
}
