/*
 * On start of the element it listens to, stores that element's first attribute on a FlagResponse
 * through setVersion. It is built with a SetupWizardStartStatusRequest and that request's shared
 * response.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagResponse;

import org.xml.sax.Attributes;

class PropertyStartListener implements StartElementListener {
    final SetupWizardStartStatusRequest request;
    
    final FlagResponse result;
    
    PropertyStartListener(
            SetupWizardStartStatusRequest request,
            FlagResponse result) {
        this.request = request;
        this.result = result;
    }
    
    @Override
    public void start(Attributes attrs) {
        // The attribute is read by position; an element without attributes passes null to
        // setVersion.
        String property = attrs.getValue(0);
        this.result.setVersion(property);
    }
    
}// PropertyStartListener
