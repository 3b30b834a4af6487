/*
 * Authenticated request for introduction content at the path "introduction". parseResponse parses
 * a 200 body into an Introduction through LoganSquare and logs any other code, including 304.
 * Unlike most request classes here, it returns null instead of an empty response when nothing was
 * parsed.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.IntroductionResponse;

public class IntroductionRequest extends HttpRequest {

	public IntroductionRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable) {
		super(context, dispatcher, link, retryable);
		setAuthenticated(true);
	}

	public IntroductionResponse parseResponse() {

		IntroductionResponse introductionResponse = null;

		try {
			if (isSuccess()) {
				Introduction introduction = LoganSquare.parse(getResponseText(), Introduction.class);
				introductionResponse = new IntroductionResponse(this, introduction);
			} else {
				log("Introduction request failed with response code: " + getResponseCode());
			}
		} catch (Exception e) {
			logError("Error parsing HTTP response", e);
		}

		// Null when the status was not 200 or parsing threw, so callers must check for null.
		return introductionResponse;
	}

	@Override
	public String getPath() {
		return "introduction";
	}

	@Override
	protected String getRequestName() {
		return "IntroductionRequest";
	}
}
