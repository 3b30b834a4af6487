/*
 * Timer task that runs on the timer's background thread and posts an AdvancePageTask to the
 * pager's handler; it stops auto-scroll when the pager has no adapter and does nothing once the
 * weak reference is cleared.
 */
package com.ixvoza.vodafone360updates.gui.view;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * A timer task that posts the page change to the pager's handler
 */
class AutoScrollTask extends TimerTask {
	private WeakReference<WrappingViewPager> pagerRef;
	
	AutoScrollTask(WeakReference<WrappingViewPager> pagerRef) {
		this.pagerRef = pagerRef;
	}
	
	@Override
	public void run() {
	    WrappingViewPager pager = pagerRef.get();
	    if (pager != null && pager.getAdapter() == null) {
	    	pager.cancelAutoScroll();
	    } else if (pager != null && pager.getAdapter() != null) {
	        pager.getHandler().post(new AdvancePageTask(this, pager));
	    }
	}
}
