/*
 * Captures the result code of a flag set reply. When the result element starts, its first
 * attribute is stored on the response and added to the owning request's reporting event.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagSetResponse;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;

import org.xml.sax.Attributes;

class FlagResultCodeListener implements StartElementListener {
    final FlagSetRequest request;

    final FlagSetResponse result;

    FlagResultCodeListener(FlagSetRequest request, FlagSetResponse result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void start(Attributes attrs) {
        String resultCode = attrs.getValue(0);
        this.result.setVersion(resultCode);
        // The request's listener field is reassigned with the returned event, so the code reaches
        // the event that FlagSetRequest later sends.
        this.request.listener = SmapiReportingController.addPayload(this.request.listener, "result_code", resultCode);
    }
    
}// FlagResultCodeListener
