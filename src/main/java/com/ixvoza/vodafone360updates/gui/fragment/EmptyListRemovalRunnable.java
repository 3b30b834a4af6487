/*
 * Runnable that logs a message and then asks the owner's adapter to drop the sub-category that has
 * no items to show.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

class EmptyListRemovalRunnable implements Runnable
{
	final SubCategoryList	owner;

	EmptyListRemovalRunnable(final SubCategoryList owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.logDebug("remove sub-category without items to display");
		owner.adapter.removeSubCategory();
	}
}
