/*
 * Carries an installation error and its installation info as a Runnable, so the report can be
 * posted and later handed to the self-update dialog fragment's handleInstallError.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;

/**
 * Special {@link Runnable} used to push an installation error to the user
 * interface layers.
 */
class InstallErrorRunnable implements Runnable {

    final SelfUpdateDialogFragment fragment;

    final InstallationInfo info;
    final InstallationError error;

    InstallErrorRunnable(SelfUpdateDialogFragment fragment, InstallationInfo info, InstallationError error) {
        this.fragment = fragment;
        this.info = info;
        this.error = error;
    }

    @Override
    public void run() {
        // Both values are passed on unchanged, with no handling of their own.
        this.fragment.handleInstallError(this.info, this.error);
    }
}
