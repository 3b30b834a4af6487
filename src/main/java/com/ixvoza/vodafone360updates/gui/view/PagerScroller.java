/*
 * Scroller that ignores any requested duration and runs every scroll for its own fixed 700 ms,
 * whichever overload is called. The pager it receives is only stored.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller to adjust the scroll duration of a ViewPager
 */
class PagerScroller extends Scroller {
    
    private int duration = 700;
    
    final SmootherScrollViewPager pager;
    
    public PagerScroller(SmootherScrollViewPager pager, final Context context) {
        super(context);
        this.pager = pager;
    }
    
    @Override
    public void startScroll(final int startX, final int startY, final int dx, final int dy, int duration) {
        // The duration parameter is shadowed by the field; this.duration is passed, so callers
        // cannot shorten or lengthen the scroll.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
    
    @Override
    public void startScroll(final int startX, final int startY, final int dx, final int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
    
}
