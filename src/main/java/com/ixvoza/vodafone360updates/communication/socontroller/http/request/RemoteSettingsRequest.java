/*
 * Authenticated request for remote client settings at the path "client-settings". parseResponse
 * parses a 200 body into RemoteSettings and logs every other code, 304 included, as a failure. It
 * always returns a RemoteSettingsResponse, with a null payload unless parsing succeeded.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.RemoteSettings;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.RemoteSettingsResponse;

public class RemoteSettingsRequest extends HttpRequest {

	public RemoteSettingsRequest(Context context, HttpRequestEngine dispatcher,	Link link, boolean retryable) {

		super(context, dispatcher, link, retryable);
		setAuthenticated(true);
	}

	public RemoteSettingsResponse parseResponse() {

		RemoteSettingsResponse settingsResponse = null;

		try {
			if (isSuccess()) {
				settingsResponse = new RemoteSettingsResponse(this, LoganSquare.parse(getResponseText(), RemoteSettings.class));
			} else {
				log("Remote settings request failed with response code: " + getResponseCode());
			}
		} catch (Exception e) {
			logError("Error parsing HTTP response", e);
		}

		// Never null: a failed status and a parse error both give a response wrapping null.
		return (settingsResponse != null) ? settingsResponse : new RemoteSettingsResponse(this, null);
	}

	@Override
	protected String getRequestName() {
		return "RemoteSettingsRequest";
	}

	@Override
	public String getPath() {
		return "client-settings";
	}
}
