/*
 * On a package-changed broadcast for one of the listed manufacturer setup wizards, starts Agent
 * with MANUFACTURER_WIZARD_END. Changes to any other package are only logged.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.agent.Agent;

/**
 * Retrieves the Setup Wizard end intent and calls the agent.
 * 
 * @see Agent
 */
public class ManufactWizardBrodcastReceiver extends BroadcastReceiver {

	/**
	 * Each entry is compared whole against the intent's data string. For package broadcasts that
	 * string is a package: URI, which is why every entry carries the prefix; a match must be
	 * exact.
	 */
	private static final String[] setupWizardPackages = new String[] {
			"package:com.android.LGSetupWizard",
			"package:com.huawei.SetupWizardEx",
			"package:com.sec.android.app.SecSetupWizard",
			"package:com.htc.android.htcsetupwizard" };

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
			// A null data string matches no entry and is logged as an unknown package.
			String packageAndName = intent.getDataString();
			boolean foundwizard = false;
			for (String setupWizardPackage : setupWizardPackages) {
				if (setupWizardPackage.equals(packageAndName)) {
					foundwizard = true;
					break;
				}
			}
			if (foundwizard) {
				Logger.a("ManufactWizardBrodcastReceiver: Native setup wizard end detected " + packageAndName);

				Intent agentIntent = new Intent(context, Agent.class);
				agentIntent.setAction("com.ixvoza.vodafone360updates.intent.action.MANUFACTURER_WIZARD_END");
				context.startService(agentIntent);
			} else {
				Logger.a("ManufactWizardBrodcastReceiver: unknown package received " + packageAndName);
			}
		}
	}

}
