/*
 * Authenticated request for client translation texts at the path "translations". parseResponse
 * parses a 200 body into ClientTranslations. Any other code, including 304, is logged as a
 * failure. The method always returns a ClientTranslationsResponse, whose payload is null unless
 * parsing succeeded.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.ClientTranslations;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.ClientTranslationsResponse;

public class ClientTranslationsRequest extends HttpRequest {

    public ClientTranslationsRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable) {
        super(context, dispatcher, link, retryable);
        setAuthenticated(true);
    }

    public ClientTranslationsResponse parseResponse() {
        ClientTranslationsResponse clientTranslationsResponse = null;

        try {
            if (isSuccess()) {
                clientTranslationsResponse = new ClientTranslationsResponse(this,
                                LoganSquare.parse(getResponseText(), ClientTranslations.class));
            } else {
                log("Client translations request failed with response code: " + getResponseCode());
            }
        } catch (Exception e) {
            // Catching Exception also covers a null response text being passed to the parser.
            logError("Error parsing HTTP response", e);
        }

        // Never returns null, so callers check the payload rather than the response object.
        return (clientTranslationsResponse != null) ? clientTranslationsResponse
                        : new ClientTranslationsResponse(this, null);
    }

    @Override
    protected String getRequestName() {
        return "ClientTranslationsRequest";
    }

    @Override
    public String toString() {
        // Prints a fixed text with no request state, unlike the log lines, which add the link and
        // status.
        return "ClientTranslationsRequest{" + '}';
    }

    @Override
    public String getPath() {
        return "translations";
    }
}
