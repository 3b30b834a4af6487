/*
 * Issues a lifecycle authentication-token request for the given msisdn, using the engine settings
 * handed to the parent controller, and returns a parsed MsisdnFinderResponse only when execution
 * succeeds; otherwise the caller gets null.
 */
package com.ixvoza.vodafone360updates.http.engine;

import android.content.Context;

import com.ixvoza.vodafone360updates.sew.lifecycle.xml.LifecycleApiAuthenticationTokenRequest;
import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class AuthenticationController extends CommunicationController {

	public AuthenticationController(Context context, HttpClientEngine settings) {
		super(context, settings);
	}

	/**
	 * Requests the authentication token.
	 * 
	 * @return the parsed response, or null if the request was not successful
	 */
	public MsisdnFinderResponse requestAuthToken(String msisdn) {
		Logger.log("CommunicationController: Issue authentication token request");
		LifecycleApiAuthenticationTokenRequest msisdnRequest = new LifecycleApiAuthenticationTokenRequest(settings, msisdn);
		// Parsing is reached only after execute() returns true, so a failed request never produces
		// a partially parsed response.
		if (msisdnRequest.execute()) {
			return (MsisdnFinderResponse) msisdnRequest.parse(context);
		} else {
			return null;
		}
	}
}
