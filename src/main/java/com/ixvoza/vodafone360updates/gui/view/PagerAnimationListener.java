/*
 * Mirrors a height animation's start and end into the pager's isAnimating flag;
 * WrappingViewPager.onMeasure skips its height calculation while the flag is set, and clearing it
 * at the end lets the next measure pass size the page again.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.view.animation.Animation;

/**
 * A listener to handle WrappingViewPager animation events.
 */
class PagerAnimationListener implements Animation.AnimationListener {
    
    final WrappingViewPager pager;
    
    PagerAnimationListener(WrappingViewPager pager) {
    	this.pager = pager;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
    	pager.isAnimating = false;
    }

    
	@Override
	public void onAnimationStart(final Animation animation) {
		pager.isAnimating = true;
	}
	
	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

};
