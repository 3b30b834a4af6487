/*
 * Dialog button handler that closes the dialog and asks the owning list to install the catalogue
 * item it was built with.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

class ApplicationDialogClickListener implements DialogInterface.OnClickListener
{
	final SubCategoryList		owner;
	final CatalogueItem	item;

	ApplicationDialogClickListener(final SubCategoryList owner, final CatalogueItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
		// The cast has no type check, so the stored item must be an ApplicationCatalogueItem or a
		// ClassCastException is thrown.
		owner.installItem((ApplicationCatalogueItem) item);
	}
}
