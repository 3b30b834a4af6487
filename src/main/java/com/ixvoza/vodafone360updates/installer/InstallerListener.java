/*
 * Declares the callbacks through which installer objects report a job's status changes, download
 * progress and errors. It also declares the error codes, the per-job status values and the
 * installer's current phase.
 */
package com.ixvoza.vodafone360updates.installer;

public interface InstallerListener
{
	public void onStatusUpdate(InstallationInfo appInfo, InstallationStatus status);
	public void onApplicationDownloadProgress(InstallationInfo appInfo, int progress, long downloadedSoFar);
	public void onApplicationInstallationError(InstallationInfo appInfo, InstallationError error);

	public enum InstallationError
	{
	    NONE,
	    GENERAL_ERROR,
	    DOWNLOAD_ERROR,
	    INSTALL_ERROR,
	    UNINSTALL_ERROR,
	    INVALID_APPLICATION,
	    BATTERY_ERROR,
	    MEMORY_ERROR;
	}

	public enum InstallationStatus
	{
	    NONE,
	    DOWNLOAD_STARTED,
	    DOWNLOAD_FINISHED,
	    INSTALL_STARTED,
	    INSTALL_FINISHED,
	    UNINSTALL_STARTED,
	    UNINSTALL_FINISHED,
	    CANCELLED;
	}

	/**
	 * Unlike InstallationStatus, which is handed to onStatusUpdate, these values give the phase an
	 * installer is in now; InstallerManager checks for INSTALLING before it allows cancellation.
	 */
	public enum InstallerStatus
	{
	    NONE,
	    DOWNLOADING,
	    INSTALLING,
	    UNINSTALLING;
	}
}
