/*
 * Called at the start of each service element. It calls addSectionThree on the shared response
 * before that service's name, version and attribute listeners write their values.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import org.xml.sax.Attributes;

class ServiceStartListener implements StartElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    ServiceStartListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void start(Attributes attributes) {

        // The element's XML attributes are not read.
        request.addSectionThree();

    }
}
