package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;

/**
 * Special {@link Runnable} implementation launched upon installation status
 * updates. It forwards the status change to the wrapped fragment.
 */
class InstallStatusRunnable implements Runnable {

    /**
     * The status is captured at construction so it can be posted to another thread and applied
     * later.
     */
    final SelfUpdateDialogFragment fragment;

    final InstallationInfo info;
    final InstallationStatus status;

    InstallStatusRunnable(SelfUpdateDialogFragment fragment, InstallationInfo info, InstallationStatus status) {
        this.fragment = fragment;
        this.info = info;
        this.status = status;
    }

    @Override
    public void run() {
        // Forwards the captured info and status unchanged.
        this.fragment.handleInstallStatus(this.info, this.status);
    }
}
