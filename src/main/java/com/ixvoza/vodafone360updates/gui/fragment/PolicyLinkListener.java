package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.helpers.LinkClickListener;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

/**
 * Clicking on the Privacy Policy link on the introduction fragment causes the
 * application to open the actual policy URL in an embedded webview.
 */
class PolicyLinkListener implements LinkClickListener {

    final IntroductionFragment fragment;
    final String url;

    PolicyLinkListener(IntroductionFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onLinkClicked(String url) {
        // The clicked URL is reported, but the page opened is the one given to the constructor.
        SmapiController.getInstance().sendAppDownloadSimple(
                "button",
                "tutorial_policy_open",
                url);

        // The page opens without an open-in-browser option and reports the intro policy page as
        // shown.
        this.fragment.openFragment(WebViewFragment.newInstance(null,
                this.url,
                Translator.translate(this.fragment.getAppContext(),
                        "so.legal.privacy"),
                new PageElementEvent[]{PageElementEvent.NO_OPEN_IN_BROWSER,
                        PageElementEvent.SMAPI_INTRO_POLICY_PAGE_ELEMENT_SHOWN}));
    }
}
