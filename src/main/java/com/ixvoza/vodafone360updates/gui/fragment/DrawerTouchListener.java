/*
 * Ends any active search when the drawer view is touched.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.MotionEvent;
import android.view.View;

class DrawerTouchListener implements View.OnTouchListener
{
	final SubCategoryList	list;

	DrawerTouchListener(final SubCategoryList list)
	{
		this.list = list;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (list.hasSearchFocus())
		{
			list.endSearch();
		}
		// Returning false leaves the touch unconsumed, so the view still handles it as usual.
		return false;
	}
}
