/*
 * Puts the text of an msisdn attribute's value into getSectionOneValues, keyed by the name last
 * saved with setServiceId.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import android.content.ContentValues;

class MsisdnAttributeValueListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    MsisdnAttributeValueListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {

        String name = request.getServiceId();
        ContentValues msisdn = request.getSectionOneValues();
        // Example: name "type" then value "mobile" adds type=mobile. A value with no name before
        // it is stored under the previous key.
        msisdn.put(name, body);

    }
}
