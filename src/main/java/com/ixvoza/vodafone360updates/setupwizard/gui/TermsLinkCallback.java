package com.ixvoza.vodafone360updates.setupwizard.gui;

import com.ixvoza.vodafone360updates.utils.helpers.LinkClickListener;

/**
 * Callback object that is called when a link in the Terms and Conditions text is clicked.
 */
final class TermsLinkCallback implements LinkClickListener {

    /**
     * Opens the terms screen from a link in the terms text, then reports the click.
     */
    final SetupWizardWelcomeActivity activity;
    final String url;

    TermsLinkCallback(final SetupWizardWelcomeActivity activity, final String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onLinkClicked(final String linkText) {
        // A null title is passed here, unlike the privacy link, which passes a localized heading.
        activity.openTermsAndConditions(activity.getApplicationContext(), url, null, "sw-tc-screen");
        activity.reportButtonClick("sw_tc_open", linkText);
    }
}
