/*
 * Runs the first-launch tutorial: onCreate takes the introduction from the client registry and
 * builds a carousel adapter from its items, and onCreateView wires that adapter into a pager with
 * a page indicator, a terms-and-privacy text and a single button. A page-change listener relabels
 * the button and fades the terms text as the user scrolls. It also reports each selected page to
 * SmapiController through trackTutorialPage. The button's onClick accepts the terms if needed,
 * then either advances one page or, from the last page, leaves the tutorial: to the sub-category
 * list once the last data sync has finished, to the splash screen otherwise.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.communication.entities.introduction.IntroductionItem;
import com.ixvoza.vodafone360updates.events.SyncDataEvent;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.gui.adapter2.IntroductionCarouselAdapter;
import com.ixvoza.vodafone360updates.gui.view.SmootherScrollViewPager;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.AnimationUtil;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.helpers.TermsAndConditionsHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.views.ButtonEvent;
import com.ixvoza.vodafone360updates.utils.views.PageIndicator;

/**
 * Intro carousel. The button reads "ok" or "next" depending on scroll position, and it leaves the
 * tutorial only from the last page.
 */
public class IntroductionFragment extends AbstractFragment implements View.OnClickListener {

    private HugoApplication application;
    private Introduction introduction;

    /**
     * Stays null when the registry has no introduction or it has no item list; onClick treats null
     * the same as being on the last page.
     */
    IntroductionCarouselAdapter carouselAdapter;

    private SmootherScrollViewPager viewPager;

    public static IntroductionFragment newInstance(Introduction introduction) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_introduction", introduction);
        return fragment;
    }

    public IntroductionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (HugoApplication) getAppContext();
        introduction = application.getClientRegistry().getIntroduction();

        if (introduction != null && introduction.getItems() != null) {
            // Built on the child fragment manager, so the page fragments are managed inside this
            // fragment.
            carouselAdapter = new IntroductionCarouselAdapter(getChildFragmentManager(), introduction.getItems());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.introduction_fragment, container, false);

        ButtonEvent btBack = (ButtonEvent) v.findViewById(R.id.bt_introduction);
        // The label and its tracking tag are set together; the listener below switches between the
        // same two key pairs.
        btBack.setTrackedText(Translator.translate(btBack.getContext(), "so.tutorial.button.ok"), "tutorial_button_tc_ok");
        btBack.setOnClickListener(this);

        viewPager = (SmootherScrollViewPager) v.findViewById(R.id.introduction_carousel);
        // Adds the status bar height to the pager's existing top padding and leaves the other
        // three sides as they were.
        viewPager.setPadding(viewPager.getPaddingLeft(),
                viewPager.getPaddingTop() + Helper.getStatusBarHeight(getContext()),
                viewPager.getPaddingRight(),
                viewPager.getPaddingBottom());
        viewPager.setAdapter(carouselAdapter);

        final PageIndicator indicator = (PageIndicator) v.findViewById(R.id.thematic_hub_carousel_indicator);
        indicator.setViewPager(viewPager);

        final TextView introTcs = (TextView) v.findViewById(R.id.intro_tcs);

        final String tcUrl = RemoteSettings2.getRemoteString(getContext(), "tcUrl");
        final String privacyPolicyUrl = RemoteSettings2.getRemoteString(getAppContext(), "privacyPolicyUrl");

        // True when at least one of the two remote URLs is set. It decides whether the terms text
        // is shown at all and, in the listener, whether the button is held on "ok".
        boolean hasTcUrls = !TextUtils.isEmpty(tcUrl) || !TextUtils.isEmpty(privacyPolicyUrl);

        if (hasTcUrls) {
            setupTermsLinks(introTcs, Translator.translate(getContext(), "so.tutorial.tcandpolicy"), tcUrl, privacyPolicyUrl);
        } else {
            introTcs.setVisibility(View.GONE);
        }

        // The listener is registered further down, so the first page is reported directly here.
        trackTutorialPage(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            // The state last applied to the button. The label and the fade change only when the
            // newly computed state differs from it, so repeated scroll callbacks do nothing extra.
            boolean showOk = false;


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                // This local shadows the field; without any terms URL it is never set to false, so
                // once scrolling starts the button reads "ok" on every page.
                boolean showOk = !hasTcUrls;
                // With 4 pages, position 3 gives "ok", position 2 at offset 0.3 gives "ok" because
                // it is over 20% of the way to the last page, and position 2 at offset 0.1 stays
                // "next".
                if (position >= carouselAdapter.getCount() - 1
                        || (position == carouselAdapter.getCount() - 2 && positionOffset > 0.2)) {

                    showOk = true;

                }

                if (showOk != this.showOk) {
                    this.showOk = showOk;
                    btBack.setTrackedText(showOk
                            ? Translator.translate(btBack.getContext(), "so.tutorial.button.ok")
                            : Translator.translate(btBack.getContext(), "so.tutorial.button.next"),
                            showOk ? "tutorial_button_tc_ok" : "tutorial_button_tc_next");
                    // Switching to "ok" fades the terms out. Switching back fades them in only
                    // past a 10% offset, so a change reported at offset 0 leaves the text as it
                    // is.
                    if (showOk) {
                        AnimationUtil.fadeOut(introTcs, 500);
                    } else if (!showOk && positionOffset > 0.1f) {
                        AnimationUtil.fadeIn(introTcs, 500);
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Reports every page the pager settles on, numbered from 1 by trackTutorialPage.
                trackTutorialPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        applyStatusBarColor(v, getResources().getColor(R.color.catalogue_red));

        return v;
    }

    /**
     * Fades the terms text in if it is not visible, then has TermsAndConditionsHelper turn the
     * translated text into two links. Their listeners open the terms or privacy URL in a
     * WebViewFragment titled with the matching translated legal label.
     */
    private void setupTermsLinks(TextView tcTextView, String tcText, String tcLink, String priLink) {
        if (tcTextView.getVisibility() != View.VISIBLE) {
            AnimationUtil.fadeIn(tcTextView, 500);
        }
        TermsAndConditionsHelper.applyLinks(getAppContext(), tcTextView,
                tcLink,
                priLink,
                tcText,
                new OnLinkClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFragment(WebViewFragment.newInstance(null, tcLink,
                                Translator.translate(getAppContext(), "so.legal.terms"),
                                PageElementEvent.SMAPI_TC_PAGE_ELEMENT_SHOWN));
                    }
                },
                new OnLinkClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFragment(WebViewFragment.newInstance(null, priLink,
                                Translator.translate(getAppContext(), "so.legal.privacy"),
                                PageElementEvent.SMAPI_PRIVACY_PAGE_ELEMENT_SHOWN));
                    }
                },
                true);
    }


    @Override
    public boolean isMainScreen() {
        return false;
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public FragmentAnimations getTransition() {
        // A vertical enter and exit pair, with no separate back-stack animations.
        return new FragmentAnimations(R.anim.in_vertical_animation, R.anim.out_vertical_animation);
    }

    @Override
    protected String getLogTag() {
        return "IntroductionFragment";
    }

    @Override
    public void onClick(View v) {

        // A tap on any page counts as accepting the terms; the check stops the accept call from
        // repeating once it is recorded.
        if(!AppSettings.isTermsAndConditionsAccepted(getContext())) {
            TermsAndConditionsHelper.acceptTerms(getContext(), false);
        }

        // The tutorial is left from the last page, which in a single-page carousel is also page 0.
        if (carouselAdapter == null
                || viewPager.getCurrentItem() == carouselAdapter.getCount() - 1) {

            SyncDataEvent event = application.getLastSyncEvent();
            // A missing or unfinished sync event sends the user to the splash screen to wait; only
            // a finished sync goes straight to the sub-category list.
            if (event != null && event.isFinished()) {
                openFragment(SubCategoryList.trackScreen());
            } else {
                logDebug("The data sync is not yet complete! Wait...");
                openFragment(SplashScreen.trackScreen());
            }

        } else {
            // Otherwise moves one page forward with smooth scrolling, which fires onPageSelected
            // and so the page tracking.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }


    /**
     * Builds the report from the 1-based page number followed by the item's text when items exist.
     * Position 0 with item text "Welcome" sends "1 Welcome"; with no items it sends just "1".
     */
    protected void trackTutorialPage(int position) {
        String text = String.valueOf(position + 1);

        if(introduction != null && introduction.getItems() != null && !introduction.getItems().isEmpty()){
            IntroductionItem item = introduction.getItems().get(position);

            if(item != null) {
                text += " " + item.getText();
            }
        }

        SmapiController.getInstance().sendElementShown("tutorial-screen", "tutorial-screen", text);
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    @Override
    protected String getScreenId() {
        return "tutorial-screen";
    }

    @Override
    protected boolean isFinalScreen() {
        return true;
    }

    @Override
    protected boolean isInterstitialEnabled() {
        return false;
    }
}
