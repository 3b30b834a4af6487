/*
 * Forwards any broadcast it receives to Agent as OEM_WIZARD_FINISHED. The forward is stamped with
 * SystemClock.elapsedRealtime, which counts from boot and is not moved by wall-clock changes.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvoza.vodafone360updates.agent.Agent;

public class OEMWizardFinishedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.a("OEMWizardFinishedBroadcastReceiver: Broadcast received from OEM Wizard received. ");
		long tsReceivedOEMWizardFinishedBroadCast = SystemClock.elapsedRealtime();
		Logger.a("OEMWizardFinishedBroadcastReceiver: intent received: [" + intent.toString() + "]");
		Intent agentIntent = new Intent(context, Agent.class);
		agentIntent.setAction("com.ixvoza.vodafone360updates.intent.action.OEM_WIZARD_FINISHED");
		agentIntent.putExtra("extra_timestamp_new_oem_wizard_finished", tsReceivedOEMWizardFinishedBroadCast);
		// The incoming action is added only when it differs, ignoring case, from the app's own
		// OEM_SETUP_WIZARD_FINISHED action.
		if (!intent.getAction().equalsIgnoreCase("com.ixvoza.vodafone360updates.intent.action.OEM_SETUP_WIZARD_FINISHED")) {
			agentIntent.putExtra("extra_oem_wizard_finished_action", intent.getAction());
		}
		context.startService(agentIntent);
	}
}
