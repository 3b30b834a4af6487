/*
 * Saves the text of an msisdn attribute's name element through setServiceId, and
 * MsisdnAttributeValueListener uses it as the key. The individual, email and service name
 * listeners share this same field.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

class MsisdnAttributeNameListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    MsisdnAttributeNameListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {

        request.setServiceId(body);
    }
}
