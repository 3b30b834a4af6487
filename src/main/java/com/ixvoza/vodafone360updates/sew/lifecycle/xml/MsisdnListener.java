/*
 * Handles the inner msisdn element of each msisdn entry. The number text goes under "msisdn" in
 * getSectionOneValues and also through setMsisdn, which is called once per entry in document
 * order.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import android.content.ContentValues;

class MsisdnListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    MsisdnListener(LifecycleApiAuthenticationTokenRequest owner, MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {
        ContentValues msisdn = request.getSectionOneValues();
        msisdn.put("msisdn", body);

        request.setMsisdn(body);
    }
}
