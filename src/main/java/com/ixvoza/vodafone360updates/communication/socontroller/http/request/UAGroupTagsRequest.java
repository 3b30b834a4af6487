/*
 * Authenticated request for group tags at the path "group_tags". parseResponse parses a 200 body
 * into GroupTags through LoganSquare and logs any other code. It has no 304 branch, and it returns
 * null instead of an empty response when nothing was parsed.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.GroupTagsResponse;

public class UAGroupTagsRequest extends HttpRequest {

	public UAGroupTagsRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable) {
		super(context, dispatcher, link, retryable);
		setAuthenticated(true);
	}

	public GroupTagsResponse parseResponse() {
		GroupTagsResponse result = null;

		try {
			if (isSuccess()) {
				GroupTags groupTags = LoganSquare.parse(getResponseText(), GroupTags.class);
				result = new GroupTagsResponse(this, groupTags);
			} else {
				log("Group tags request failed with response code: " + getResponseCode());
			}
		} catch (Exception e) {
			logError("Error parsing HTTP response", e);
		}

		// Null after a non-200 status or a parse error, so callers must check for it.
		return result;
	}

	@Override
	protected String getRequestName() {
		return "UAGroupTagsRequest";
	}

	@Override
	public String getPath() {
		return "group_tags";
	}
}
