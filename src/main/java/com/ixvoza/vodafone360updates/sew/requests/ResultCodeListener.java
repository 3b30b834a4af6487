/*
 * Captures the result code of a copy texts reply. When the result element starts, its first
 * attribute is stored on the response through setVersion and added to the owning request's
 * reporting event.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.CopyTextsResponse;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;

import org.xml.sax.Attributes;

class ResultCodeListener implements StartElementListener {
    final CopyTextsRequest request;

    final CopyTextsResponse result;

    ResultCodeListener(CopyTextsRequest request, CopyTextsResponse result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void start(Attributes attrs) {
        String resultCode = attrs.getValue(0);
        this.result.setVersion(resultCode);
        // The request's listener field is reassigned with the returned event, so CopyTextsRequest
        // sends the event that carries this code.
        this.request.listener = SmapiReportingController.addPayload(this.request.listener, "result_code", resultCode);
    }
    
}// ResultCodeListener
