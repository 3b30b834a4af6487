/*
 * Stores the first attribute of the copy texts root element through setCode. CopyTextsRequest
 * later compares execute() with "sw_copy_texts".
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.CopyTextsResponse;

import org.xml.sax.Attributes;

class RootStartListener implements StartElementListener {
    final CopyTextsRequest request;

    final CopyTextsResponse result;

    RootStartListener(CopyTextsRequest request, CopyTextsResponse result) {
        this.request = request;
        this.result = result;
    }
    
    @Override
    public void start(Attributes attrs) {
        // The attribute is read by position; a root with no attributes stores null.
        String execute = attrs.getValue(0);
        this.result.setCode(execute);
    }
    
}// RootStartListener
