/*
 * Network-change rule for SyncService. It fires on a connected, available network when the setting
 * allows sync on network change. Otherwise it fires when notifications may be shown and there is a
 * reminder, a setup wizard run or a catalogue item valid to notify.
 */
package com.ixvoza.vodafone360updates.utils.smartnetwork;

import android.content.Context;
import android.net.NetworkInfo;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class SyncSmartNetworkChange extends SmartNetworkChange {

    public SyncSmartNetworkChange() {
        super(SyncService.class);
    }

    @Override
    public boolean shouldFire(Context context, NetworkInfo info) {
        Logger.log("SyncSmartNetworkChange: checking if should fire connectivity change");
        if (info != null && info.isConnected() && info.isAvailable()) {
            if (AppSettings.getBoolean(context, "setting.syncservice.allownetworkchange")) {
                return true;
            } else if (((HugoApplication)context).canShowNotifications()) {
                if (ServiceStarter.canShowReminder(context.getApplicationContext()) || ServiceStarter.canRunSetupWizard(context.getApplicationContext())) {
                    return true;
                } else {
                    // This returns true at the first item valid to notify; an empty registry falls
                    // through to false.
                    for (CatalogueItem item : ((HugoApplication)context).getClientRegistry().getAllCatalogueItems()) {
                        if (item.isValidToNotify()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
