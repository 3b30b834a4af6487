/*
 * Completes one email attribute. It takes the name last stored with setServiceId and puts this
 * value element's text under that name in the getSectionTwoValues values.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import android.content.ContentValues;

class EmailAttributeValueListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    EmailAttributeValueListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {
        String name = request.getServiceId();
        ContentValues email = request.getSectionTwoValues();
        // Example: name "primary" followed by value "true" adds primary=true. A value with no name
        // before it is stored under whatever getServiceId returns at that point.
        email.put(name, body);
    }
}
