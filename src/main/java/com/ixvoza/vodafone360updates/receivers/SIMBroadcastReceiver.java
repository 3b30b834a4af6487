/*
 * Passes a SIM change on to SetupWizardAgent as an explicitly addressed service intent with its
 * own action.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;

public class SIMBroadcastReceiver extends AbstractBroadcastReceiver 
{

	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		log("Received SIM change event. Notifying service");
		Intent simIntent = new Intent();
		simIntent.setAction("com.ixvoza.vondafone360updates.intent.action.SIM_STATE_CHANGED");
		// The incoming "ss" string extra is copied as it is. If the broadcast lacks it, the
		// forwarded extra is null.
		simIntent.putExtra("com.ixvoza.vodafone360updates.intent.extra.SIM_STATE", intent.getStringExtra("ss"));
		simIntent.setClass(context, SetupWizardAgent.class);
		context.startService(simIntent);
	}

	@Override
	protected String getTag() {
		return "SIMBroadcastReceiver";
	}

}
