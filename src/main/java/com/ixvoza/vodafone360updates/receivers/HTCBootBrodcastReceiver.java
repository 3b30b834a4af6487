/*
 * Logs that the broadcast arrived and does nothing else; no service is started.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;

public class HTCBootBrodcastReceiver extends AbstractBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        log("Received HTC reboot event. Call service.");
    }

    @Override
    protected String getTag() {
        return "HTCBootBrodcastReceiver";
    }
}
