/*
 * Turns a swipe-to-refresh gesture into a manual sync request, started with the owner's
 * application context.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

import com.ixvoza.vodafone360updates.utils.ServiceStarter;

class RefreshListener implements OnRefreshListener
{
	final SubCategoryList	owner;

	RefreshListener(final SubCategoryList owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRefresh()
	{
		ServiceStarter.startManualSync(owner.getAppContext());
	}
}
