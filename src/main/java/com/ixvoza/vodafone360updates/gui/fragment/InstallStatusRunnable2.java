/*
 * Captures an installation status for one install and, when run, shows that status on the given
 * dashboard view holder.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;

class InstallStatusRunnable2 implements Runnable
{
	final SubCategoryList			owner;
	final DashboardViewHolder		listener;
	final InstallationStatus	status;
	final InstallationInfo		info;

	InstallStatusRunnable2(final SubCategoryList owner, final DashboardViewHolder listener, final InstallationInfo info, final InstallationStatus status)
	{
		this.owner = owner;
		this.listener = listener;
		this.info = info;
		this.status = status;
	}

	@Override
	public void run()
	{
		// This updates a view, so it must run on the UI thread; unlike the download-started task,
		// it sets no progress values.
		listener.showInstallStatus(info, status);
	}
}
