/*
 * Carries one parsed SubCategory; its catalogItems field has no JsonField, so it is never filled
 * from this body and is set separately through setCatalogItems.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

/**
 * Response to a sub-category request.
 */
public class SubCategoryResponse extends ContentResponse<SubCategory> {

    public SubCategoryResponse(HttpRequest request, SubCategory content) {
        super(request, content);
    }
}
