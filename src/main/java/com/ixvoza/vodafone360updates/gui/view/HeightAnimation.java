/*
 * Animation that steps the pager's layout height from startHeight toward targetHeight and requests
 * a layout on each frame. WrappingViewPager.onMeasure creates it, and the pager's isAnimating flag
 * makes onMeasure skip its height work while it runs.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ixvoza.vodafone360updates.utils.views.CardViewCompat;

/**
 * Height animation class used to realize smooth resizing of swipe views with different heights.
 */
class HeightAnimation extends Animation {

    final WrappingViewPager pager;
    final View view;
    final int targetHeight,heightDelta,startHeight;

    HeightAnimation(WrappingViewPager _pager, int _targetHeight, View _view, int _heightDelta, int _startHeight) {
        pager = _pager;
        targetHeight = _targetHeight;
        view = _view;
        heightDelta = _heightDelta;
        startHeight = _startHeight;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        if (interpolatedTime >= 1) {
        	pager.getLayoutParams().height = targetHeight;
        	// On pre-Lollipop devices a non-null view must be a CardViewCompat or the cast throws.
        	if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CardViewCompat cv = (CardViewCompat) view;
				cv.enableVerticalMarginAdjust();
			}
        } else {
            // Linear step from the start: start 300, delta 200 and time 0.5 give 300 + 100 = 400;
            // the final frame sets targetHeight exactly, so truncation leaves no gap.
            int newHeight = (int) (heightDelta * interpolatedTime);
            pager.getLayoutParams().height = newHeight+startHeight;
        }

        pager.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
