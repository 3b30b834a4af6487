/*
 * Task that carries an installation info and error and, when run, passes them to the details
 * fragment's showInstallError, so an installer callback can hand the error to whichever thread
 * runs the task.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;

class InstallationErrorRunnable implements Runnable {
    final ApplicationDetails details;

    final InstallationInfo info;
    final InstallationError error;
    InstallationErrorRunnable(ApplicationDetails details, InstallationInfo info, InstallationError error){
        this.details = details;
        this.info = info;
        this.error = error;
    }
    @Override
    public void run() {
        details.showInstallError(info, error);
    }
}
