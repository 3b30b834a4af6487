/*
 * Network-change rule that starts SetupWizardAgent once the setup wizard is no longer pending and
 * the network is connected.
 */
package com.ixvoza.vodafone360updates.utils.smartnetwork;

import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;

import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class SetupWizardSmartNetworkChange extends SmartNetworkChange {

    public SetupWizardSmartNetworkChange() {
        super(SetupWizardAgent.class);
    }

    @Override
    public boolean shouldFire(Context context, NetworkInfo info) {
        Logger.log("SWAgentSmartNetworkChange: checking if should fire connectivity change");
        // The pending check runs before the null check and casts the application context to
        // Application. Unlike the other rules, availability is not tested.
        return !SettingsManager.isSetupWizardPending((Application)context.getApplicationContext()) && info != null && info.isConnected();
    }
}
