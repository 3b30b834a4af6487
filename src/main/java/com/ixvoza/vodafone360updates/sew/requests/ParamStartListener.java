/*
 * On start of the element it listens to, stores that element's first attribute on a FlagResponse
 * through setCode. It is built with a SetupWizardStartStatusRequest and that request's shared
 * response.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagResponse;

import org.xml.sax.Attributes;

class ParamStartListener implements StartElementListener {
    final SetupWizardStartStatusRequest request;
    
    final FlagResponse result;
    
    ParamStartListener(
            SetupWizardStartStatusRequest request,
            FlagResponse result) {
        this.request = request;
        this.result = result;
    }
    
    @Override
    public void start(Attributes attrs) {
        // The attribute is read by position, so an element without attributes stores null.
        String version = attrs.getValue(0);
        this.result.setCode(version);
    }
    
}// ParamStartListener
