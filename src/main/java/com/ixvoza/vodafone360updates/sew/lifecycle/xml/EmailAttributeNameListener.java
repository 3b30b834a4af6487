/*
 * Saves the text of an email attribute's name element through setServiceId.
 * EmailAttributeValueListener reads it back as the key when the matching value element ends.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

class EmailAttributeNameListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    EmailAttributeNameListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {

        // This overwrites the previously stored name, so within an attribute the name must come
        // before its value.
        request.setServiceId(body);
    }
}
