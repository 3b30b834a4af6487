/*
 * Forwards dashboard item events to the owning sub-category list. There are three events: a plain
 * click, a button click together with its view holder, and a click on an indexed position inside
 * an item.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardItemListener;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;

class CatalogueItemListener implements DashboardItemListener
{
	final SubCategoryList	owner;

	CatalogueItemListener(final SubCategoryList owner)
	{
		this.owner = owner;
	}

	@Override
	public void onItemClicked(final CatalogueItem item)
	{
		// Removes any video fragment through the activity's fragment manager before opening the
		// item, so getActivity() must be non-null here.
		YoutubeVideoFragment.removeFragment(owner.getActivity().getSupportFragmentManager());
		owner.startItem(item);
	}

	@Override
	public void onItemButtonClicked(final CatalogueItem item, final View button, final DashboardViewHolder sender)
	{
		owner.onItemButtonClicked(item, button, sender);
	}

	@Override
	public void onItemIndexClicked(CatalogueItem item, int index)
	{
		owner.startItemAt(item, index);
	}
}
