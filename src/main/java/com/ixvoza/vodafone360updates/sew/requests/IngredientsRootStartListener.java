package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;

import org.xml.sax.Attributes;

/**
 * Stores the root element's first attribute on the ingredients response through setCode.
 * IngredientsRequest later checks that value against "sw_service_ingredients".
 */
class IngredientsRootStartListener implements StartElementListener {
    final IngredientsRequest request;

    final IngredientsResponse result;

    IngredientsRootStartListener(IngredientsRequest request, IngredientsResponse result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void start(Attributes attrs) {
        // The attribute is read by position, not by name. A root without attributes stores null.
        String type = attrs.getValue(0);
        this.result.setCode(type);
    }
    
}// IngredientsRootStartListener
