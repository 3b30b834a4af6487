/*
 * Called at the start of each outer msisdn entry under msisdns, not the inner number element. It
 * calls addSectionOne on the shared response before that entry's number, version and attribute
 * listeners run.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import org.xml.sax.Attributes;

class MsisdnStartListener implements StartElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    MsisdnStartListener(LifecycleApiAuthenticationTokenRequest owner,
            MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void start(Attributes attributes) {
        request.addSectionOne();
    }
}
