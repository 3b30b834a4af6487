/*
 * Copies each selected page position into the pager's currentPosition, which backs its overridden
 * getCurrentItem, so user swipes keep the auto-scroll and measuring code on the page actually
 * shown.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.support.v4.view.ViewPager;

/**
 * A listener to handle WrappingViewPager page change events.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
	
	final WrappingViewPager pager;
	
	PageChangeListener(WrappingViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		pager.currentPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	  
  }
