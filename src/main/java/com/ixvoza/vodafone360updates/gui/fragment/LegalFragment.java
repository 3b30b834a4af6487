/*
 * Lists the legal documents configured in remote settings under a toolbar titled with the legal
 * label. Each non-empty URL adds a row label to options and its URL to links at the same index.
 * With only a privacy URL there is one row, at index 0, pointing at it. Tapping a row compares its
 * URL with the two settings, reports the touch through trackButtonClick and opens the URL in a
 * WebViewFragment with a translated title.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.gui.adapter2.LegalAdapter;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

import java.util.ArrayList;
import java.util.List;

public class LegalFragment extends AbstractFragment {

    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.legal_screen, container, false);

        setupToolbar(v, getLabel("so.sidemenu.legal"));

        final String tcUrl = RemoteSettings2.getRemoteString(getContext(), "tcUrl");
        final String privacyPolicyUrl = RemoteSettings2.getRemoteString(getContext(), "privacyPolicyUrl");

        List<String> options = new ArrayList<>();

        // Final because the click listener reads it; it stays index-aligned with options.
        final List<String> links = new ArrayList<>();

        // An empty or missing URL adds neither a label nor a link, so with neither setting present
        // the list is empty.
        if (!TextUtils.isEmpty(tcUrl)) {
            options.add(getLabel("so.legal.terms"));
            links.add(tcUrl);
        }

        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
            options.add(getLabel("so.legal.privacy"));
            links.add(privacyPolicyUrl);
        }

        recyclerView = (RecyclerView) v.findViewById(R.id.legal_list);
        // Nested scrolling is turned off, leaving scroll handling to the enclosing layout.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(getAppContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        recyclerView.setAdapter(new LegalAdapter(options, new AbstractCatalogueAdapter.OnItemClickedListener() {
            @Override
            public void onItemSelected(View v, int position) {
                // The rows only list the links that are configured, so the row position maps onto links
                String url = links.get(position);
                // URLs are matched by value, so if both settings hold the same URL every row takes
                // this branch and opens as terms.
                if (url.equals(tcUrl)) {
                    openTerms(url, options.get(position));
                } else if (url.equals(privacyPolicyUrl)) {
                    openPrivacy(url, options.get(position));
                }

            }
        }));

        return v;
    }


    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    public String getFragmentName() {
        return "LegalFragment";
    }

    @Override
    public FragmentAnimations getTransition() {
        // Custom animations: 1 custom enter, 1 custom exit, 2 custom back enter & exit
        return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected String getLogTag() {
        return "LegalFragment";
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "legal-screen";
    }

    @Override
    protected String getScreenTitle() {
        return Translator.translate(getAppContext(), "so.sidemenu.legal");
    }

    @Override
    protected String getScreenId() {
        return "legal-screen";
    }

    @Override
    protected boolean isFinalScreen() {
        return true;
    }

    /**
     * This reports the button tag and label through the element-touch detail event, with no extra
     * value.
     */
    private void trackButtonClick(String tag, String label){
        SmapiController.getInstance().sendElementTouchDetail("button", tag, label, null);
    }

    /**
     * Reports the open under the terms tag with the row's label, then opens the URL titled with
     * the translated terms label. openPrivacy mirrors this with the privacy tag, title and page
     * event.
     */
    final void openTerms(String url, String label) {
        trackButtonClick("legal_tc_open", label);

        openFragment(WebViewFragment.newInstance(null, url,
                Translator.translate(getAppContext(), "so.legal.terms"),
                PageElementEvent.SMAPI_TC_PAGE_ELEMENT_SHOWN));
    }

    final void openPrivacy(String url, String label) {
        trackButtonClick("legal_privacy_open", label);

        openFragment(WebViewFragment.newInstance(null, url,
                Translator.translate(getAppContext(), "so.legal.privacy"),
                PageElementEvent.SMAPI_PRIVACY_PAGE_ELEMENT_SHOWN));
    }

}
