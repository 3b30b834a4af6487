/*
 * Only logs. It asks TelephonyManager whether the network is roaming, writes one of two messages
 * and starts nothing.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class ConnectivityActionListener extends AbstractBroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent) {
        log("ConnectivityActionListener: Received action.");
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        if (telephonyManager != null && telephonyManager.isNetworkRoaming()) {
            log("ConnectivityActionListener: Roaming is activate. Calling NotificationsTriggerListener.");
        }
        else {
            // Reached both when the manager is null and when the network is not roaming, so this
            // message does not tell the two cases apart.
            log("ConnectivityActionListener: Could not obtain TelephonyManager.");
        }
    }

    @Override
    protected String getTag() {
        return "ConnectivityActionListener";
    }
}
