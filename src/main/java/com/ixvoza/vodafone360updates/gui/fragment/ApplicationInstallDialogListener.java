/*
 * Dialog button handler that dismisses the dialog and then starts installing its stored item
 * through the owning list, with the flag set to false.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

class ApplicationInstallDialogListener implements DialogInterface.OnClickListener
{
	final SubCategoryList		owner;
	final CatalogueItem	item;

	ApplicationInstallDialogListener(final SubCategoryList owner, final CatalogueItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
		// The stored item must be an ApplicationCatalogueItem for this unchecked cast to succeed.
		owner.startInstall((ApplicationCatalogueItem) item, false);
	}
}
