/*
 * Called at the start of each email element. It calls addSectionTwo on the shared response before
 * the version, address and attribute listeners of that email write their values.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import org.xml.sax.Attributes;

class EmailStartListener implements StartElementListener {

    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    EmailStartListener(LifecycleApiAuthenticationTokenRequest owner, MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void start(Attributes attributes) {

        // The element's XML attributes are not read.
        request.addSectionTwo();

    }
}
