/*
 * Opens a catalogue item in the owning list, either directly or through the given url when one is
 * present.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.text.TextUtils;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

class ItemOpenRunnable implements Runnable
{
	final SubCategoryList	owner;
	final String			url;
	final CatalogueItem	item;

	ItemOpenRunnable(final SubCategoryList owner, final String url, final CatalogueItem item)
	{
		this.owner = owner;
		this.url = url;
		this.item = item;
	}

	@Override
	public void run()
	{
		// Null and an empty string both count as empty, so either one falls back to startItem.
		if (TextUtils.isEmpty(url))
		{
			owner.startItem(item);
		}
		else
		{
			owner.startItemById(item, url);
		}
	}
}
