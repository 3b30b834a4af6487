package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.utils.EnvironmentSetup;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Client for the WebView, to override behaviors when the login page is opened.
 */
final class LoginWebViewClient extends WebViewClient {

    /**
     * Watches the WebView for the return URL, reads the token cookie there, and keeps the WebView
     * from following it.
     */
    final SetupWizardLoginAppActivity activity;

    LoginWebViewClient(final SetupWizardLoginAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        activity.log("Page Finished Loading: " + url);
        // Adds a fixed-width viewport meta tag on every page so that the login page cannot be
        // zoomed.
        view.loadUrl("javascript:" + "var newMeta = document.createElement('meta');"
            + "newMeta.setAttribute('name', 'viewport');"
            + "newMeta.setAttribute('content', 'user-scalable=no, width=device-width');"
            + "document.getElementsByTagName('head')[0].appendChild(newMeta);");
        // The WebView is shown for any page except the return URL, and only while login is not
        // done.
        if (url.toLowerCase().equals(
            "https://updates.example/".toLowerCase()) == false
            && !activity.loginDone) {
            activity.markWizardFinished();
            activity.webView.setVisibility(View.VISIBLE);
        }
        super.onPageFinished(view, url);
    }

    /**
     * Override URL loading action in order to intercept the return URL redirection.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        String finalAuthToken = null;
        activity.log("shouldOverrideUrlLoading: " + url);
        boolean retVal = false;

        // Tests whether the lowercased url starts with the return URL, which differs from the
        // equality test used in onPageFinished.
        if (url.toLowerCase().startsWith("https://updates.example/")) {
            // Return URL is reached. Get the cookies.
            activity.log("Get cookies from return url: https://updates.example/");

            final String cookieKey = EnvironmentSetup.getLoginAppCookieName(activity.app);
            final String cookieValue = CookieManager.getInstance().getCookie(
                "https://updates.example/");

            activity.log("Trying to get cookie: " + cookieKey
                + " with the authentication token...");
            activity.log("Cookie list available: " + (cookieValue != null));

            if (cookieValue != null) {
                // Cookies come as "a=b; c=d". Splitting on ';' leaves the leading spaces, and the
                // match below uses contains.
                final String[] splittedCookieList = cookieValue.split("[;]");

                for (final String cookie : splittedCookieList) {
                    activity.log("Current cookie: " + cookie.split("[=]", 2)[0]);

                    // Find the cookie that contains the authentication token.
                    if (cookie.contains(cookieKey)) {
                        // The value is split only once, so '=' characters inside the token
                        // survive; a matching cookie with no '=' would throw.
                        final String[] splitted = cookie.split("[=]", 2);
                        // Quotes are stripped before URL decoding. Example: "\"ab%3D\"" becomes
                        // "ab=".
                        finalAuthToken = splitted[1].replace("\"", "");

                        // Setting this flag stops onPageFinished from showing the WebView again.
                        activity.loginDone = true;
                        break;
                    }
                }

                activity.log("Authentication token retrieved: " + (finalAuthToken != null));

                // This event is sent whenever cookies exist, even when no matching token was
                // found.
                SmapiReportingController.sendEvent(SmapiReportingController
                    .idmTokenRetrievedEvent());

                if (finalAuthToken != null) {
                    try {
                        finalAuthToken = URLDecoder.decode(finalAuthToken, "UTF-8");
                        activity.log("Decoded authentication token.");
                    }
                    catch (final UnsupportedEncodingException e) {
                        activity.logError("Error decoding the token.", e);
                    }
                }
                else {
                    // If there is no token, set the invalid token flag.
                    SettingsManager.setInvalidToken(activity.app, true);
                }
            }
            else {
                // If there are no cookies, set the invalid token flag.
                SettingsManager.setInvalidToken(activity.app, true);
            }
            // The token is saved even when null, so the save path must accept null.
            activity.showWaitingScreen();
            activity.saveAuthToken(finalAuthToken);

            // Return a true boolean as we don't want the WebView to follow the redirection.
            retVal = true;
        }
        else {
            retVal = super.shouldOverrideUrlLoading(view, url);
        }

        return retVal;
    }

}
