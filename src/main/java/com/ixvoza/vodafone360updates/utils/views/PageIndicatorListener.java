/*
 * Reacts to a page change by swapping the dot backgrounds and running the indicator's two
 * animators: interpolatedAnimator on the dot losing the selection and baseAnimator on the new one.
 * currentPage is the state shared with the indicator, recording which dot is lit.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvoza.vodafone360updates.R;

/**
 * Moves the indicator's selected dot to the page the pager shows.
 */
class PageIndicatorListener extends ViewPager.SimpleOnPageChangeListener {

    final PageIndicator indicator;

    PageIndicatorListener(PageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator.viewPager == null || indicator.viewPager.getAdapter() == null) {
            return;
        }
        int count = indicator.getItemCount(indicator.viewPager);
        // With one dot or none there is nothing to move.
        if (count <= 1) {
            return;
        }
        // Pager positions wrap onto the dots by the count; for example, position 7 with 3 dots
        // selects dot 1.
        int selected = position % count;
        // Running animations are ended before their targets are replaced.
        if (indicator.interpolatedAnimator.isRunning()) {
            indicator.interpolatedAnimator.end();
        }
        if (indicator.baseAnimator.isRunning()) {
            indicator.baseAnimator.end();
        }
        View previous = indicator.getChildAt(indicator.currentPage);
        if (previous != null) {
            previous.setBackgroundResource(R.drawable.indicator_unselected);
            indicator.interpolatedAnimator.setTarget(previous);
            indicator.interpolatedAnimator.start();
        }
        View current = indicator.getChildAt(selected);
        if (current != null) {
            current.setBackgroundResource(R.drawable.indicator_selected);
            indicator.baseAnimator.setTarget(current);
            indicator.baseAnimator.start();
        }
        indicator.currentPage = selected;
    }
}
