/*
 * Collapses an app bar with animation whenever its offset goes past the full scroll range, with a
 * minimum time between collapses.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.support.design.widget.AppBarLayout;

import java.util.Date;

class AppBarCollapseListener implements AppBarLayout.OnOffsetChangedListener
{
	final ApplicationDetails	ref;
	long										lastExpandTime;
	long										delay;
	int lastOffset;

	AppBarCollapseListener(final ApplicationDetails ref)
	{
		this.ref = ref;
		// Minimum gap in milliseconds between two collapse calls.
		delay = 300;
		lastOffset = 0;
	}

	@Override
	public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset)
	{
		final long time = new Date().getTime();
		// Example: range 200, offset -250, last collapse at 1000 ms and now 1400 ms gives a gap of
		// 400, which is over 300, so it collapses.
		if ((Math.abs(verticalOffset) > appBarLayout.getTotalScrollRange()) && ((time - lastExpandTime) > delay))
		{
			lastExpandTime = time;
			appBarLayout.setExpanded(false, true);
		}
		lastOffset = verticalOffset;
	}
}
