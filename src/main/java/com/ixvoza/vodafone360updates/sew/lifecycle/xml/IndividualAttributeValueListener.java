/*
 * Puts the text of a top-level attribute value into getAccountValues, keyed by the name last
 * stored with setServiceId.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import android.content.ContentValues;

class IndividualAttributeValueListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    IndividualAttributeValueListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {

        String name = request.getServiceId();

        ContentValues account = request.getAccountValues();

        // Example: name "country" then value "ES" adds country=ES. A repeated name replaces the
        // earlier value, because ContentValues.put overwrites an existing key.
        account.put(name, body);
    }
}
