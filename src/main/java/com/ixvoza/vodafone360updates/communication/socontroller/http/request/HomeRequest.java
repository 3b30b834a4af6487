/*
 * Authenticated request for the home content at the path "home". parseResponse turns a 200 body
 * into a Home object through LoganSquare, treats 304 as an empty result, and logs other codes. It
 * always returns a HomeResponse, with a null payload on 304 or failure.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.home.Home;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.HomeResponse;

public class HomeRequest extends HttpRequest {

    public HomeRequest(Context context, HttpRequestEngine networkRequestDispatcher, Link link, boolean retryable) {

        super(context, networkRequestDispatcher, link, retryable);
        setAuthenticated(true);
    }

    /**
     * This method return the parsed HomeResponse from response data
     * @return HomeResponse object
     */
    public HomeResponse parseResponse() {
        HomeResponse homeResponse = null;

        try {
            if (isSuccess()) {
                // Builds the text with the platform default charset instead of getResponseText, so
                // any charset named in Content-Type is ignored here. Null response data throws,
                // and the catch below handles it.
                String responseText = new String(getResponseData());
                Home shallowHome = LoganSquare.parse(responseText, Home.class);
                homeResponse = new HomeResponse(this, shallowHome);
            } else if (isNotModified()) {
                // A 304 is not an error here, but it yields the same null payload as a failure.
                homeResponse = new HomeResponse(this, null);
            } else {
                log("Home request failed with response code: " + getResponseCode());
            }
        } catch (Exception e) {
            logError("Error parsing HTTP response", e);
        }

        // Never null: a parse error or a failed status still returns a HomeResponse wrapping null.
        return (homeResponse != null) ? homeResponse : new HomeResponse(this, null);
    }

    @Override
    protected String getRequestName() {
        return "HomeRequest";
    }

    @Override
    public String getPath() {
        return "home";
    }
}
