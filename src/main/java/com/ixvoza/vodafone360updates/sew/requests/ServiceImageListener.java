/*
 * Handles a service's service_image element. Its first two attributes are stored as the image
 * content id and version, and its text as the image URL on the current service.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.TextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;

import org.xml.sax.Attributes;

class ServiceImageListener implements TextElementListener {
    final IngredientsRequest request;

    final IngredientsResponse result;

    ServiceImageListener(IngredientsRequest request, IngredientsResponse result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void start(Attributes attrs) {
        // Attributes are taken by position: index 0 as content id, index 1 as version. A missing
        // attribute stores null.
        String contentId = attrs.getValue(0);
        this.result.putServiceValue("service_image_content_id", contentId);
        String imageVersion = attrs.getValue(1);
        this.result.putServiceValue("service_image_version", imageVersion);
    }
    
    @Override
    public void end(String body) {
        this.result.putServiceValue("service_image_url", body);
    }
    
}// ServiceImageListener
