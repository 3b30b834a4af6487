package com.ixvoza.vodafone360updates.setupwizard.gui;

import com.ixvoza.vodafone360updates.utils.helpers.LinkClickListener;

/**
 * Callback object that is called when a link in the Privacy Policy text is clicked.
 */
final class PrivacyLinkCallback implements LinkClickListener {

    /**
     * Opens the privacy policy through the same screen as the terms, with its own localized title
     * and screen name.
     */
    final SetupWizardWelcomeActivity activity;
    final String url;

    PrivacyLinkCallback(final SetupWizardWelcomeActivity activity, final String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onLinkClicked(final String linkText) {
        activity.openTermsAndConditions(activity.getApplicationContext(), url,
            activity.localize("ID sw_policy_mainTitle"), "sw-privacy-policy-screen");
        // The report carries the clicked link text, so analytics can tell links within the same
        // text apart.
        activity.reportButtonClick("sw_privacy_policy_open", linkText);
    }
}
