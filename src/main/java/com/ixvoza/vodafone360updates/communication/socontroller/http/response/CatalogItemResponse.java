package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

/**
 * Response to a catalog item request; the item is parsed through the polymorphic base type.
 */
public class CatalogItemResponse extends ContentResponse<CatalogueItemBase> {

    /**
     * The request must already have run. The superclass reads its status code and headers here.
     */
    public CatalogItemResponse(HttpRequest request, CatalogueItemBase content) {
        super(request, content);
    }
}
