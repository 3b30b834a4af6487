/*
 * Ends an active search in the list as soon as the drawer starts sliding or finishes opening;
 * closing and state changes do nothing.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.view.View;

class DrawerCloseListener implements DrawerListener
{
	final SubCategoryList	list;

	DrawerCloseListener(final SubCategoryList list)
	{
		this.list = list;
	}

	@Override
	public void onDrawerSlide(final View drawerView, final float slideOffset)
	{
		// This is called for each slide step, and endSearch runs only while the list still reports
		// search focus.
		if (list.hasSearchFocus())
		{
			list.endSearch();
		}
	}

	@Override
	public void onDrawerOpened(final View drawerView)
	{
		if (list.hasSearchFocus())
		{
			list.endSearch();
		}
	}

	@Override
	public void onDrawerClosed(final View drawerView)
	{
		/* empty case */
	}

	@Override
	public void onDrawerStateChanged(final int newState)
	{
		/* empty case */
	}
}
