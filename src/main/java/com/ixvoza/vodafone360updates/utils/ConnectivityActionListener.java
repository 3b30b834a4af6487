/*
 * Starts NotificationsTriggerListener with the ROAMING action whenever TelephonyManager reports
 * that the device is roaming.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixvoza.vodafone360updates.notifications.NotificationsTriggerListener;

/**
 * Retrieves Connectivity related Intents and notifies the
 * NotificationsTriggerListener when the network is roaming.
 */
public class ConnectivityActionListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.a("ConnectivityActionListener: Received action.");
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The action of the incoming intent is not checked, so every delivered broadcast triggers
		// the roaming test. When the device is not roaming, nothing is started.
		if (mTelephonyManager != null && mTelephonyManager.isNetworkRoaming()) {
			Logger.a(
					"ConnectivityActionListener: Roaming is activate. Calling NotificationsTriggerListener.");
			Intent notificationIntent = new Intent(context,
					NotificationsTriggerListener.class);
			notificationIntent
					.setAction("com.ixvoza.vodafone360updates.notifications.action.ROAMING");
			context.startService(notificationIntent);
		} else {
			Logger.a(
					"ConnectivityActionListener: Could not obtain TelephonyManager.");
		}
	}
}
