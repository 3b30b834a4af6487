package com.ixvoza.vodafone360updates.gui.adapter2;

/**
 * Told when the carousel's pager changes its scroll state (ViewPager.SCROLL_STATE_*).
 */
public interface CarouselScrollListener {

    void onScrollStateChanged(int state);
}
