package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.fragment.messagecenter.EmbeddedMessageCenterFragment;

import java.util.ArrayList;

class SubCategoryFirstItemRunnable implements Runnable
{
	final SubCategoryList	owner;
	final ArrayList<String>	ids;

	SubCategoryFirstItemRunnable(final SubCategoryList owner, final ArrayList<String> ids)
	{
		this.owner = owner;
		this.ids = ids;
	}

	@Override
	public void run()
	{
		// A null or empty id list passes null to newInstance rather than failing on get(0).
		owner.openFragment(EmbeddedMessageCenterFragment.newInstance(((ids != null) && !ids.isEmpty()) ? ids.get(0) : null));
	}
}
