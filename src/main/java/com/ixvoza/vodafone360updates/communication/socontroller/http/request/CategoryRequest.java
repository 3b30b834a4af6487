/*
 * Authenticated request for a category at the path "category". parseResponse turns a 200 body into
 * a Category through LoganSquare, treats 304 as an empty result, and logs other status codes. It
 * always returns a CategoryResponse, with a null payload when nothing was parsed.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.category.Category;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.CategoryResponse;

import java.io.IOException;

public class CategoryRequest extends HttpRequest {

    public CategoryRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable) {
        super(context, dispatcher, link, retryable);
        setAuthenticated(true);
    }

    public CategoryResponse parseResponse() {
        CategoryResponse categoryResponse = null;

        try {
            if (isSuccess()) {
                String responseText = getResponseText();
                // getResponseText returns null when there is no body or its charset is
                // unsupported. Here that case is logged with the link instead of being handed to
                // the parser.
                if (responseText != null) {
                    categoryResponse = new CategoryResponse(this, LoganSquare.parse(responseText, Category.class));
                } else {
                    log("Invalid response text (null) from: " + getLink().getHref());
                }
            } else if (isNotModified()) {
                categoryResponse = new CategoryResponse(this, null);
            } else {
                log("Category request failed with response code: " + getResponseCode());
            }
        } catch (IOException e) {
            logError("Error parsing HTTP response", e);
        }

        // A failed status, a null body and a parse error all end in a response with a null
        // Category.
        return (categoryResponse != null) ? categoryResponse : new CategoryResponse(this, null);
    }

    @Override
    protected String getRequestName() {
        return "CategoryRequest";
    }

    @Override
    public String getPath() {
        return "category";
    }
}
