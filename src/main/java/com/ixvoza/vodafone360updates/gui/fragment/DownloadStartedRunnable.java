/*
 * Packs a download-started event with its first progress values, so that one dashboard row can be
 * updated when the runnable runs.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;

class DownloadStartedRunnable implements Runnable
{
	final SubCategoryList			owner;
	final DashboardViewHolder		listener;
	final int						percent;
	final long						bytes;
	final InstallationInfo		info;

	DownloadStartedRunnable(final SubCategoryList owner, final DashboardViewHolder listener, final InstallationInfo info, final int percent, final long bytes)
	{
		this.owner = owner;
		this.listener = listener;
		this.info = info;
		this.percent = percent;
		this.bytes = bytes;
	}

	@Override
	public void run()
	{
		// The status is shown first and the progress second, so the row is already in its download
		// state before the percent and byte count are applied.
		listener.showInstallStatus(info, InstallationStatus.DOWNLOAD_STARTED);
		listener.updateInstallProgress(info, percent, bytes);
	}
}
