/*
 * Dialog button handler that dismisses the dialog and passes its whole list of application items
 * to the owner for installation in one call.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;

import java.util.List;

class ItemListDialogListener implements DialogInterface.OnClickListener
{
	final SubCategoryList			owner;
	final List<ApplicationCatalogueItem>	items;

	ItemListDialogListener(final SubCategoryList owner, final List<ApplicationCatalogueItem> items)
	{
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
		// The list is kept by reference, so any change made to it before the click is what gets
		// installed.
		owner.installItems(items);
	}
}
