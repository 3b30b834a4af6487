/*
 * Registered on the root element, it calls buildBody on the shared response. SAX reports the
 * root's start before anything else, so this call comes before every other listener that
 * LifecycleApiAuthenticationTokenRequest registers.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import org.xml.sax.Attributes;

/**
 * Invoked when the root individualExtended element starts.
 */
class IndividualStartListener implements StartElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    IndividualStartListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void start(Attributes attributes) {

        request.buildBody();

    }
}
