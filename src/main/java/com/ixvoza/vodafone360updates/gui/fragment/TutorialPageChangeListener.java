package com.ixvoza.vodafone360updates.gui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.utils.AnimationUtil;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.views.ButtonEvent;

/**
 * Simple implementation of the {@link android.support.v4.view.ViewPager.OnPageChangeListener}
 * interface. This listener is responsible of updating the button description/event depending on the page
 * we're looking at as well as handling the skip text visibility too.
 */
class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * The fragment that supplies the labels, the page count and page tracking.
     */
    final IntroductionFragment fragment;
    final TextView skipView;
    final boolean autoHide;
    final ButtonEvent buttonEvent;

    /**
     * The hide flag lets the skip text fade back in when the user returns to the first page.
     */
    TutorialPageChangeListener(IntroductionFragment fragment, TextView skipView, boolean hide, ButtonEvent btnEvent) {
        this.fragment = fragment;
        this.skipView = skipView;
        this.autoHide = hide;
        this.buttonEvent = btnEvent;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Smoothly hide the skip text as soon as it is in the way
        // (pos > 0).
        if ((this.skipView.getVisibility() != View.GONE) && position > 0) {
            // Fades out once on leaving the first page. The GONE check avoids fading an already
            // hidden view again.
            AnimationUtil.fadeOut(this.skipView, 300);
        } else if (this.autoHide && position < 1) {
            // Bring the skip text back on the first page when the
            // corresponding flag is set.
            AnimationUtil.fadeIn(this.skipView, 300);
        }

        // The first and last pages both read "ok" but carry different tracking IDs. All other
        // pages read "skip".
        if (position == 0) {
            this.buttonEvent.setTrackedText(Translator.translate(this.fragment.getAppContext(), "so.tutorial.button.ok"),
                    "tutorial_button_tc_ok");
        } else if (position == (fragment.carouselAdapter.getCount() - 1)) {
            this.buttonEvent.setTrackedText(Translator.translate(this.fragment.getAppContext(), "so.tutorial.button.ok"),
                    "tutorial_button_ok");
        } else {
            this.buttonEvent.setTrackedText(Translator.translate(this.fragment.getAppContext(), "so.tutorial.button.skip"),
                    "tutorial_button_skip");
        }

        // Each page selection is tracked, including a return to a page already seen.
        this.fragment.trackTutorialPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
