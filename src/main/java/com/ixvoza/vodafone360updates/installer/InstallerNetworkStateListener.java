/*
 * Connects the network check to the download worker: each reported state either starts the
 * download or reports a download error to the worker's owner.
 */
package com.ixvoza.vodafone360updates.installer;

import com.ixvoza.vodafone360updates.utils.connectivity.NetworkStateListener;

class InstallerNetworkStateListener
        implements NetworkStateListener {

    final InstallerObject$Installer installer;

    InstallerNetworkStateListener(InstallerObject$Installer installer) {
        this.installer = installer;
    }

    @Override
    public void onNetworkState(int state) {
        // state 1 allows the download, states 2 and 3 end it with a download error
        switch (state) {
            case 1:
                // Runs the whole download and install synchronously on the thread that delivered
                // this callback.
                installer.download();
                break;
            case 2:
            case 3:
                installer.owner.notifyInstallationError(InstallerListener.InstallationError.DOWNLOAD_ERROR);
                break;
            default:
                break;
        }
    }
}
