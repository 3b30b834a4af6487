/*
 * Holds one boolean flag for a setup response, read and set through plain accessors.
 */
package com.ixvoza.vodafone360updates.sew.data.api.response.setup;

public class FlagResponse extends SetupResponse {
	private boolean enabled;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
