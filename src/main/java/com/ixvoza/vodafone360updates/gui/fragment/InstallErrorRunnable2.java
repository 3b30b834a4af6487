/*
 * Captures an installation error for one install and, when run, shows it on the given dashboard
 * view holder.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;

class InstallErrorRunnable2 implements Runnable
{
	final SubCategoryList			owner;
	final DashboardViewHolder		listener;
	final InstallationInfo		info;
	final InstallationError	error;

	InstallErrorRunnable2(final SubCategoryList owner, final DashboardViewHolder listener, final InstallationInfo info, final InstallationError error)
	{
		this.owner = owner;
		this.listener = listener;
		this.info = info;
		this.error = error;
	}

	@Override
	public void run()
	{
		// This changes a view, so it must run on the UI thread, for example by being posted
		// through a handler.
		listener.showInstallError(info, error);
	}
}
