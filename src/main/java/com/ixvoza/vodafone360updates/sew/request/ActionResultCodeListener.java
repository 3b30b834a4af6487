/*
 * Start-element callback for the result element of an ActionResultRequest reply. It stores the
 * code attribute on the shared ListResponse, where parseResponse reads it back through getVersion.
 * It also adds the code to the request's reporting event as result_code.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.data.api.response.ListResponse;

import org.xml.sax.Attributes;

class ActionResultCodeListener implements StartElementListener {
    final ActionResultRequest request;

    final ListResponse response;

    ActionResultCodeListener(ActionResultRequest request, ListResponse response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void start(Attributes attrs) {
        String resultCode = attrs.getValue("code");
        response.setVersion(resultCode);
        request.listener = SmapiReportingController.addPayload(request.listener, "result_code", resultCode);
    }
}
