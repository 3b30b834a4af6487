/*
 * Starts NotificationsTriggerListener with HTC_REBOOT when the HTC COTA reboot-finished broadcast
 * arrives.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.notifications.NotificationsTriggerListener;

/**
 * Retrieves the HTC boot reboot event and calls the notifications trigger
 * listner service.
 */
public class HTCBootBrodcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Logged for every action received, but the service starts only for the matching action.
		Logger.a("HTCBootBrodcastReceiver: Received HTC reboot event. Call service.");
		if ("com.htc.sie.COTA_REBOOT_FINISH".equals(intent.getAction())) {
			Intent agentIntent = new Intent(context, NotificationsTriggerListener.class);
			agentIntent.setAction("com.ixvoza.vodafone360updates.notifications.action.HTC_REBOOT");
			context.startService(agentIntent);
		}

	}
}
