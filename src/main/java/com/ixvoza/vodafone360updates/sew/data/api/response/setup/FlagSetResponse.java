/*
 * Keeps its own code and version in separate fields, so the overridden setters leave the inherited
 * fields untouched and execute returns whatever setCode received. When enabled, applySetupFlags
 * copies each key-value pair of the first row into string settings.
 */
package com.ixvoza.vodafone360updates.sew.data.api.response.setup;

import android.app.Application;

import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.Map;

public class FlagSetResponse extends SetupResponse {
	protected String code2;

	protected String version2;

	protected boolean enabled = false;

	@Override
	public String execute() {
		return code2;
	}

	@Override
	public void setCode(String code) {
		this.code2 = code;
	}

	@Override
	public String getVersion() {
		return version2;
	}

	@Override
	public void setVersion(String version) {
		this.version2 = version;
	}

	/**
	 * Stores the flag set in the settings when enabled.
	 * @return always true
	 */
	public boolean applySetupFlags(Application application) {
		Logger.log("SetupWizardFlagSetResponse: Storing Setup Wizard flag set in the settings");
		if (this.enabled) {
			try {
				// Any entry copied before a missing first row or a non-string value throws stays
				// stored.
				for (Map.Entry<String, Object> entry : getRow(0).valueSet()) {
					SettingsManager.setStringSetting(application, entry.getKey(), (String) entry.getValue());
				}
			} catch (Exception e) {
				Logger.log("SetupWizardFlagSetResponse: There was an exception parsing the flag set. Is the handset configured?");
				Logger.log(e);
				// Any failure turns the global switch setting off by writing "0".
				SettingsManager.setStringSetting(application, "global_switch_on", "0");
			}
		}
		return true;
	}

	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

}
