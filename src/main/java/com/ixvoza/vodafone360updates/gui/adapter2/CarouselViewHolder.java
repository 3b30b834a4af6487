package com.ixvoza.vodafone360updates.gui.adapter2;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.view.WrappingViewPager;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.utils.views.PageIndicator;

/**
 * A sub-category shown as a carousel: a pager of its items' cards with a page indicator.
 */
public class CarouselViewHolder extends SubCategoryViewHolder {

    private final WrappingViewPager viewPager;
    private final PageIndicator indicator;

    public CarouselViewHolder(View itemView) {
        super(itemView);
        viewPager = (WrappingViewPager) itemView.findViewById(R.id.vp_carousel);
        indicator = (PageIndicator) itemView.findViewById(R.id.pi_carousel);
    }

    void setAdapter(SubCategoryCarouselAdapter adapter) {
        viewPager.setAdapter(adapter);
        // A recycled holder starts each new adapter on its first page, not on the page left from
        // the previous sub-category.
        viewPager.setCurrentItem(0);
        updateIndicator(adapter.getTotalItemCount());
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Shows the indicator only when there is more than one page.
     */
    public void updateIndicator(int count) {
        // Layouts without an indicator are allowed, and then nothing is shown.
        if (indicator != null) {
            indicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            if (count > 1) {
                // The indicator is attached only with several pages; with one or none it stays
                // hidden and unattached.
                indicator.setViewPager(viewPager);
            }
        }
    }

    /**
     * The carousel is covered (a video plays, a dialog is up): it stops moving on by itself.
     */
    public void onHidden() {
        viewPager.stopAutoScroll();
    }

    public void hideIfNoBadges() {
        // This only hides the badge; showing it again goes through refreshBadge.
        if (badge != null && countBadges() == 0) {
            badge.setVisibility(View.GONE);
        }
    }

    public void showIfAnyBadges() {
        refreshBadge();
    }

    @Override
    public DashboardViewHolder findItemHolder(String itemName) {
        if (viewPager.getAdapter() instanceof SubCategoryCarouselAdapter && itemName != null) {
            SubCategoryCarouselAdapter adapter = (SubCategoryCarouselAdapter) viewPager.getAdapter();
            // The first item with a matching name wins. Null when the adapter is of another type,
            // the name is null, or nothing matches.
            for (int i = 0; i < adapter.getTotalItemCount(); i++) {
                if (itemName.equals(adapter.getItem(i).getName())) {
                    return adapter.getViewHolder(i);
                }
            }
        }
        return null;
    }
}
