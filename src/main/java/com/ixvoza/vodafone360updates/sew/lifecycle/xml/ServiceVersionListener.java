/*
 * Stores a service entry's version text under "version" in getSectionThreeValues. Unlike the
 * service name, it is not added to the registered services list.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import android.content.ContentValues;

class ServiceVersionListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    ServiceVersionListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {
        ContentValues service = request.getSectionThreeValues();
        service.put("version", body);
    }
}
