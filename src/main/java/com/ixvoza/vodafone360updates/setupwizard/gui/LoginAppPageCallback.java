/*
 * Reloads the activity's login URL in its WebView each time the network change callback executes;
 * the finished-executing callback does nothing.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import com.ixvoza.vodafone360updates.utils.NetworkChangeCallback;

final class LoginAppPageCallback implements NetworkChangeCallback {

    final SetupWizardLoginAppActivity activity;

    LoginAppPageCallback(final SetupWizardLoginAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExecute() {
        activity.webView.loadUrl(activity.loginUrl);
    }

    @Override
    public void onFinishedExecuting() {
    }
}
