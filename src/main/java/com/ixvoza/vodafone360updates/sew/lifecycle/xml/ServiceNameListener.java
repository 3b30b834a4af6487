/*
 * Records each service name in two places: under "name" in getSectionThreeValues, and appended to
 * the list that LifecycleApiAuthenticationTokenRequest passes to setRegisteredServices after a
 * complete parse.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import java.util.List;
import android.content.ContentValues;

class ServiceNameListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;
    final List names;

    ServiceNameListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request, List names) {
        this.owner = owner;
        this.request = request;
        this.names = names;
    }

    @Override
    public void end(String body) {
        ContentValues service = request.getSectionThreeValues();
        service.put("name", body);
        // The raw-typed list keeps document order and keeps duplicate names.
        names.add(body);
    }
}
