/*
 * Stores the text of an email entry's version element under "version" in the getSectionTwoValues
 * values. The individual, msisdn and service versions use the same key, but each goes into its own
 * values object.
 */
package com.ixvoza.vodafone360updates.sew.lifecycle.xml;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;

import android.content.ContentValues;

class EmailVersionListener implements EndTextElementListener {
    final LifecycleApiAuthenticationTokenRequest owner;
    final MsisdnFinderResponse request;

    EmailVersionListener(LifecycleApiAuthenticationTokenRequest owner, MsisdnFinderResponse request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void end(String body) {
        ContentValues email = request.getSectionTwoValues();
        email.put("version", body);
    }
}
