/*
 * Authenticated request for a subcategory at the path "sub-category". parseResponse maps 200 to a
 * parsed SubCategory through LoganSquare, treats 304 as an empty result, and logs other codes. It
 * always returns a SubCategoryResponse, with a null payload when nothing was parsed.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.SubCategoryResponse;

/**
 * Responsible for the Subcategory request
 */
public class SubCategoryRequest extends HttpRequest {

    public SubCategoryRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable) {
        super(context, dispatcher, link, retryable);
        setAuthenticated(true);
    }

    public SubCategoryResponse parseResponse() {
        SubCategoryResponse subCategoryResponse = null;

        try {
            if (isSuccess()) {
                // A null response text or malformed JSON throws into the catch below rather than
                // returning early.
                subCategoryResponse = new SubCategoryResponse(this, LoganSquare.parse(getResponseText(), SubCategory.class));
            } else if (isNotModified()) {
                subCategoryResponse = new SubCategoryResponse(this, null);
            } else {
                log("Subcategory request failed with response code: " + getResponseCode());
            }
        } catch (Exception e) {
            logError("Error parsing HTTP response", e);
        }

        // A failed status, a 304 and a parse error all give a response whose payload is null.
        return (subCategoryResponse != null) ? subCategoryResponse : new SubCategoryResponse(this, null);
    }

    @Override
    protected String getRequestName() {
        return "SubCategoryRequest";
    }

    @Override
    public String getPath() {
        return "sub-category";
    }
}
