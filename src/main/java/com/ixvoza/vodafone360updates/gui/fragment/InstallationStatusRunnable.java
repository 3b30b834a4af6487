/*
 * Task that captures an installation info and status and, when run, passes them to the details
 * fragment's updateForStatus; both values are fixed at construction, so each new status needs a
 * new task.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;

class InstallationStatusRunnable implements Runnable {
    final ApplicationDetails details;

    final InstallationInfo info;

    final InstallationStatus status;
    InstallationStatusRunnable(ApplicationDetails details, InstallationInfo info, InstallationStatus status) {
        this.details = details;
        this.info = info;
        this.status = status;
    }

    @Override
    public void run() {
        details.updateForStatus(info, status);
    }
}
