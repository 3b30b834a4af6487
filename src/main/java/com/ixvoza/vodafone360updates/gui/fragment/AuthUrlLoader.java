/*
 * Network-change callback that loads the login fragment's base URL into its web view when
 * executed, attaching the fragment's request headers if it supplies any; it does nothing when
 * execution finishes.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import java.util.Map;

import com.ixvoza.vodafone360updates.utils.NetworkChangeCallback;

class AuthUrlLoader implements NetworkChangeCallback {
    final BaseLoginFragment fragment;
    AuthUrlLoader(BaseLoginFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onExecute() {
        Map<String, String> headers = fragment.getRequestHeaders();

        fragment.logDebug("Loading auth url: " + fragment.baseUrl + " with headers " + headers);
        // A null header map falls back to the plain loadUrl overload rather than passing null.
        if (headers != null) {
            fragment.webView.loadUrl(fragment.baseUrl, headers);
        } else {
            fragment.webView.loadUrl(fragment.baseUrl);
        }
    }

    @Override
    public void onFinishedExecuting() {

    }
}
