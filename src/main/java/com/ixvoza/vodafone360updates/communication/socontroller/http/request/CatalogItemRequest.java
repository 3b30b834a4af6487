/*
 * Authenticated request for one catalogue item at the path "catalog-item". After the base
 * processResponse has stored the response, parseResponse maps the status and body to a
 * CatalogItemResponse. A 200 response is parsed as JSON into a CatalogueItemBase. Every other
 * outcome yields a response with a null item, so the method never returns null.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.CatalogItemResponse;

public class CatalogItemRequest extends HttpRequest {

    public CatalogItemRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable) {
        super(context, dispatcher, link, retryable);
        setAuthenticated(true);
    }

    public CatalogItemResponse parseResponse() {
        CatalogItemResponse catalogItemResponse = null;

        try {
            if (isSuccess()) {
                // Parses through the converter registered for CatalogueItemBase and a streaming
                // JSON parser, rather than LoganSquare.parse. A null or undecodable body ends up
                // in the catch below.
                catalogItemResponse = new CatalogItemResponse(this, LoganSquare.typeConverterFor(CatalogueItemBase.class)
                        .parse(LoganSquare.JSON_FACTORY.createParser(getResponseText())));
            } else if (isNotModified()) {
                // A 304 gives the same null-item response as a failure, so callers must use
                // isNotModified() on the request to tell the two apart.
                catalogItemResponse = new CatalogItemResponse(this, null);
            } else {
                log("CatalogItem request failed with response code: " + getResponseCode());
            }
        } catch (Exception e) {
            // Any exception, including a null response text, only gets logged, and the fallback
            // below still returns a non-null response.
            logError("Error parsing HTTP response", e);
        }

        // The result is never null: failures and 304 both become a response wrapping null.
        return (catalogItemResponse != null) ? catalogItemResponse : new CatalogItemResponse(this, null);
    }

    @Override
    protected String getRequestName() {
        return "CatalogItemRequest";
    }

    @Override
    public String getPath() {
        return "catalog-item";
    }
}
