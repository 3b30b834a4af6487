/*
 * Handles a service's summary_icon element. Its first two attributes are stored as icon content id
 * and version, and its text as the icon URL on the current service.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.TextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;

import org.xml.sax.Attributes;

class SummaryIconListener implements TextElementListener {
    final IngredientsRequest request;

    final IngredientsResponse result;

    SummaryIconListener(IngredientsRequest request, IngredientsResponse result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void start(Attributes attrs) {
        // Attributes are read by position: 0 for content id, 1 for version; an absent one stores
        // null.
        String contentId = attrs.getValue(0);
        this.result.putServiceValue("summary_icon_content_id", contentId);
        String imageVersion = attrs.getValue(1);
        this.result.putServiceValue("summary_icon_version", imageVersion);
    }
    
    @Override
    public void end(String body) {
        this.result.putServiceValue("summary_icon_url", body);
    }
    
}// SummaryIconListener
