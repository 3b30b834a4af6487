/*
 * Navigation click handler that ends any active search. It then hides the upgrade layout unless
 * the main activity shows a self-update dialog.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

import com.ixvoza.vodafone360updates.utils.Helper;

class NavigationClickListener implements View.OnClickListener
{
	final SubCategoryList	ref;

	NavigationClickListener(final SubCategoryList ref)
	{
		this.ref = ref;
	}

	@Override
	public void onClick(final View v)
	{
		if (ref.hasSearchFocus())
		{
			ref.endSearch();
		}
		if (!ref.getMainActivity().showSelfUpdateDialogIfNeeded(true))
		{
			Helper.setViewVisible(ref.upgradeLayout, false);
		}
	}
}
