/*
 * Moves the pager one page forward with a smooth scroll, wrapping to page 0 when the position
 * reaches the adapter count; with 4 pages, position 3 becomes 4 and is reset to 0.
 */
package com.ixvoza.vodafone360updates.gui.view;

class AdvancePageTask implements Runnable {
	final AutoScrollTask task;
	final WrappingViewPager pager;
	
	AdvancePageTask(final AutoScrollTask task, final WrappingViewPager pager) {
		this.task = task;
		this.pager = pager;
	}

	@Override
	public void run() {
	    //Counting on infinite pager, which are used.
	    pager.setCurrentPosition(pager.getCurrentItem() + 1);
	    if (pager.getCurrentItem() >= pager.getAdapter().getCount()) {
	    	pager.setCurrentPosition(0);
	    }
	    pager.setCurrentItem(pager.getCurrentItem(), true);
	}
}
