/*
 * Handles the individualId child of the root. Its text goes into getAccountValues under
 * "individualId" and also into setIdmIndividualId, so it can be read either as a map entry or as
 * its own field on the response.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import android.content.ContentValues;

class IndividualIdListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    IndividualIdListener(LifecycleApiAuthenticationTokenRequest owner, MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {
        ContentValues account = request.getAccountValues();

        account.put("individualId", body);

        request.setIdmIndividualId(body);

    }
}
