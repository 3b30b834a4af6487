/*
 * Connects the installer service to an AutoUpdateManager by writing straight into its fields. It
 * stores the bound service and sets enabled on connect, and clears enabled on disconnect.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvoza.vodafone360updates.installer.InstallerService$LocalBinder;

class InstallerServiceConnection implements ServiceConnection {

    final AutoUpdateManager manager;

    InstallerServiceConnection(AutoUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {

        // Any other binder type is ignored, so the manager's service and flag stay as they were.
        if (service instanceof InstallerService$LocalBinder) {
            final InstallerService$LocalBinder localService = (InstallerService$LocalBinder) service;
            manager.installerService = localService.getService();
            manager.enabled = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // installerService is not cleared here, only the flag.
        manager.enabled = false;
    }

}
