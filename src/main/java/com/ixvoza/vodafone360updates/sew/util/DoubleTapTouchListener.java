package com.ixvoza.vodafone360updates.sew.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swallows the second tap of a double tap, so a web view showing an animation does not zoom.
 */
public class DoubleTapTouchListener implements View.OnTouchListener {

	/**
	 * This is 0 before any tap, so the first tap passes through.
	 */
	private long lastTapTime = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long now = event.getEventTime();
			boolean secondTap = now - lastTapTime < ViewConfiguration.getDoubleTapTimeout();
			// The time is updated even when a tap is swallowed, so a third quick tap is swallowed
			// as well.
			lastTapTime = now;
			return secondTap;
		}
		// Only down events are ever consumed; moves and ups always reach the view.
		return false;
	}
}
