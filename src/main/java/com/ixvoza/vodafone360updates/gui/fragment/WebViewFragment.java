/*
 * Shows a web page in the app from the name, URL, title and event list that newInstance packs into
 * the fragment's arguments, each later read back from those arguments. onCreateView builds the
 * toolbar and the web view, loads the URL and reports the page as shown. The event list switches
 * behaviour: NO_OPEN_IN_BROWSER drops the browser icon, NO_PAGE_HISTORY makes goBack leave the
 * screen at once, and the SMAPI events choose what is reported. openUrl, openUri and goBack work
 * on the web view field, which is null before the view exists and after onDestroyView.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.ActivityLauncher;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows a web page inside the app: the toolbar carries the title and, unless NO_OPEN_IN_BROWSER
 * is given, an icon that opens the page in the browser. SMAPI events given are reported when the
 * page is shown.
 */
public class WebViewFragment extends AbstractFragment {

    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_EVENTS = "extra_events";

    WebView webView;

    String lastUrl;

    public static WebViewFragment newInstance(String name, String url, String title, PageElementEvent... events) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_NAME, name);
        args.putString(EXTRA_URL, url);
        args.putString(EXTRA_TITLE, title);
        // A null events array becomes an empty list, so hasEvent answers false for every event;
        // the list must be an ArrayList because hasEvent casts it back to that type.
        args.putSerializable(EXTRA_EVENTS, new ArrayList<PageElementEvent>(Arrays.asList(events != null ? events : new PageElementEvent[0])));
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private boolean hasEvent(PageElementEvent event) {
        // contains compares by equals over the list, and a missing list counts as having no
        // events.
        ArrayList<PageElementEvent> events = (ArrayList<PageElementEvent>) getArguments().getSerializable(EXTRA_EVENTS);
        return events != null && events.contains(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        setupToolbar(view, getArguments().getString(EXTRA_TITLE));
        // The browser icon is added only when NO_OPEN_IN_BROWSER was not passed to newInstance.
        if (!hasEvent(PageElementEvent.NO_OPEN_IN_BROWSER)) {
            addMenuIcon(R.drawable.ic_open_in_browser, new WebViewOpenLinkListener(this));
        }

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_webview);
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebViewChromeClient(this, progressBar));
        webView.setWebViewClient(new WebViewErrorClient(this));
        webView.setDownloadListener(new WebViewDownloadListener(this));

        // An empty or null URL loads nothing and leaves lastUrl unset.
        String url = getArguments().getString(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            lastUrl = url;
            webView.loadUrl(url);
        }
        // This runs each time the view is created, so every new view of the fragment reports
        // again.
        reportShown();
        return view;
    }

    private void reportShown() {
        String title = getArguments().getString(EXTRA_TITLE);
        String name = getArguments().getString(EXTRA_NAME);
        // Only the first event found, in this order, is reported; for example, with both the
        // tutorial terms event and the privacy event given, only the tutorial_tc_page element is
        // sent.
        if (hasEvent(PageElementEvent.SMAPI_INTRO_TC_PAGE_ELEMENT_SHOWN)) {
            SmapiController.getInstance().sendElementShown("page", "tutorial_tc_page", title);
        } else if (hasEvent(PageElementEvent.SMAPI_INTRO_POLICY_PAGE_ELEMENT_SHOWN)) {
            SmapiController.getInstance().sendElementShown("page", "tutorial_policy_page", title);
        } else if (hasEvent(PageElementEvent.SMAPI_TC_PAGE_ELEMENT_SHOWN)) {
            SmapiController.getInstance().sendElementShown("page", "legal_tc_page", title);
        } else if (hasEvent(PageElementEvent.SMAPI_PRIVACY_PAGE_ELEMENT_SHOWN)) {
            SmapiController.getInstance().sendElementShown("page", "legal_privacy_page", title);
        } else if (hasEvent(PageElementEvent.SMAPI_SERVICE_ELEMENT_SHOWN)) {
            // Service pages report the fragment's name as the element id, where the other pages
            // use fixed ids.
            SmapiController.getInstance().sendElementShown("service", name, title);
        }
    }

    /**
     * Opens a URL outside the app; when goBack is set the page the web view shows is left.
     */
    void openUrl(String url, boolean goBack) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openUri(Uri.parse(url));
        // goBack runs only after the URL was handed on, and never for an empty URL, which returns
        // early.
        if (goBack) {
            goBack();
        }
    }

    void openUri(Uri uri) {
        if (getAppContext() != null && uri != null) {
            ActivityLauncher.openUri(getAppContext(), uri);
        }
    }

    /**
     * Goes back in the page history, or leaves the screen when there is none.
     */
    void goBack() {
        // With NO_PAGE_HISTORY the page history is ignored and the screen is popped even when the
        // web view could go back.
        if (webView != null && webView.canGoBack() && !hasEvent(PageElementEvent.NO_PAGE_HISTORY)) {
            webView.goBack();
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the field after destroy makes a later goBack pop the back stack instead of
        // touching a destroyed web view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean keepInBackStack() {
        return true;
    }

    @Override
    public FragmentAnimations getTransition() {
        return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    public String getFragmentName() {
        return "WebViewFragment";
    }

    @Override
    protected String getLogTag() {
        return "WebViewFragment";
    }
}
