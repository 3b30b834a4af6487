/*
 * Binder handed to in-process clients so they can call the InstallerService instance directly
 * through getService.
 */
package com.ixvoza.vodafone360updates.installer;

import android.os.Binder;

public class InstallerService$LocalBinder extends Binder
{
    final InstallerService service;

    public InstallerService$LocalBinder(InstallerService service)
    {
        this.service = service;
    }

    public InstallerService getService()
    {
        return service;
    }
}
