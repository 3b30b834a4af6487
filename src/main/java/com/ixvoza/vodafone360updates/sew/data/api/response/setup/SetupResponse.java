package com.ixvoza.vodafone360updates.sew.data.api.response.setup;

import com.ixvoza.vodafone360updates.sew.data.api.response.ResponseBase;

/**
 * Base class for the setup wizard responses.
 */
public abstract class SetupResponse extends ResponseBase {
	/**
	 * Every setup response uses the row list, so rows and getRow are available.
	 */
	public SetupResponse() {
		super(true);
	}
}
