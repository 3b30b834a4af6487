/*
 * Text callback for the msisdn element. It stores the element text as the response text and adds
 * it to the request's event as the msisdn payload.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.data.api.response.TextResponse;

class MsisdnEndListener implements EndTextElementListener {
    final MsisdnDetectionRequest request;

    final TextResponse response;

    MsisdnEndListener(MsisdnDetectionRequest request, TextResponse response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void end(String body) {
        response.setText(body);
        SmapiReportingController.addPayload( request.listener, "msisdn", body);
        
        // result_code 0 is added only for a non-empty number, so an empty msisdn element leaves
        // the event without a result code from here.
        if (body != null && body.length() > 0) {
            SmapiReportingController.addPayload( request.listener, "result_code", "0");
        }
    }
}
