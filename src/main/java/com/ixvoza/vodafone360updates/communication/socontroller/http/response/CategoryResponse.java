/*
 * Pairs the root Category parsed from the body with the status code and headers that the
 * ContentResponse constructor reads from the finished request.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.entities.category.Category;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

/**
 * Response to the root category request.
 */
public class CategoryResponse extends ContentResponse<Category> {

    public CategoryResponse(HttpRequest request, Category content) {
        super(request, content);
    }
}
