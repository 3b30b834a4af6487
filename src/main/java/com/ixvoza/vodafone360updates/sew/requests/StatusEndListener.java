/*
 * Turns the text of a start status element into a boolean on a FlagResponse, and records the same
 * value on the owning request's reporting event.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagResponse;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

class StatusEndListener implements EndTextElementListener {
    final SetupWizardStartStatusRequest request;
    
    final FlagResponse result;
    
    StatusEndListener(SetupWizardStartStatusRequest request, FlagResponse result) {
        this.request = request;
        this.result = result;
    }
    
    @Override
    public void end(String body) {
        Logger.log("SetupWizardStartStatusRequest: Status => " + body);
        boolean status = false;
        // Only the exact text "1" enables. Values such as "true", " 1" or a null body all give
        // false.
        if ("1".equals(body)) {
            status = true;
        }
        this.result.setEnabled(status);
        // The event is mutated in place rather than reassigned, and it must be non-null here. The
        // payload is the string "true" or "false".
        this.request.listener.putPayload("start_status", "" + status);
    }
    
}// StatusEndListener
