package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.gui.adapter2.CarouselScrollListener;

/**
 * Carousel scroll listener that toggles the pull-to-refresh layout of the
 * wrapped fragment depending on the scroll state.
 */
class SubCategoryRefreshListener implements CarouselScrollListener {

    final SubCategoryList fragment;

    SubCategoryRefreshListener(SubCategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Does nothing until the refresh layout exists.
        if (this.fragment.swipeRefreshLayout == null) {
            return;
        }

        // Whenever we're busy, we should avoid triggering list updates
        // by means of the pull-to-refresh layout anyway.
        boolean busy = false;
        // Busy is checked only while the activity is alive, since the application context is read
        // through the fragment.
        if (this.fragment.getActivity() != null &&
                !this.fragment.getActivity().isFinishing()) {
            HugoApplication context = (HugoApplication) this.fragment.getAppContext();
            busy = context.isSyncRunning();
        }

        // Avoid enabling the pull-to-refresh option when busy.
        if (!busy) {
            // Pull-to-refresh is allowed only while the carousel is idle (state 0). When busy, its
            // current enabled state is kept.
            this.fragment.swipeRefreshLayout.setEnabled(state == 0);
        }

        // Hide a refresh indicator that is still showing.
        if (state == 0 &&
                !busy && this.fragment.swipeRefreshLayout.isRefreshing()) {
            // Clears a stale refresh spinner once scrolling stops.
            this.fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
