/*
 * Reacts to connectivity change broadcasts with two independent checks and ignores every other
 * action. If an active network is connected and available, it starts Agent with
 * CONNECTIVITY_CHANGED and the network's subtype name. If the device is roaming, it starts
 * NotificationsTriggerListener with ROAMING.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.notifications.NotificationsTriggerListener;

/**
 * Retrieves Connectivity related Intents (connectivity: no connectivity, bad,
 * good etc) and atempts to filter out only the network conectivity action.
 * 
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Logger.a("ConnectivityBroadcastReceiver: Intent is connectivity action.");
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				Logger.a("ConnectivityBroadcastReceiver: Active " + networkInfo + ".");
				if (networkInfo != null && networkInfo.isConnected()
						&& networkInfo.isAvailable()) {
					Logger.a("ConnectivityBroadcastReceiver: We have access to the network so call Agent.");
					Intent agentIntent = new Intent(context, Agent.class);
					agentIntent.setAction("com.ixvoza.vodafone360updates.intent.action.CONNECTIVITY_CHANGED");
					agentIntent
							.putExtra(
									"com.ixvoza.vodafone360updates.intent.extra.TYPE_OF_CONNECTION", networkInfo.getSubtypeName());
					context.startService(agentIntent);
				} else {
					Logger.a("ConnectivityBroadcastReceiver: No network connected.");
				}
			} else {
				Logger.a("ConnectivityBroadcastReceiver: Could not obtain ConnectivityManager.");
			}

			// The roaming check runs whether or not a usable network was found, so one broadcast
			// can start both services.
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyManager != null && mTelephonyManager.isNetworkRoaming()) {
				Logger.a(
						"ConnectivityActionListener: Roaming is activate. Calling NotificationsTriggerListener.");
				Intent notificationIntent = new Intent(context,
						NotificationsTriggerListener.class);
				notificationIntent.setAction(
						"com.ixvoza.vodafone360updates.notifications.action.ROAMING");
				context.startService(notificationIntent);
			} else {
				Logger.a("ConnectivityActionListener: Could not obtain TelephonyManager.");
			}
		}
	}
}
