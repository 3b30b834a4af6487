/*
 * Start-element callback for the hugo_response root of an MSISDN reply. It stores the root's first
 * attribute as the response code, whatever that attribute's name.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.TextResponse;

import org.xml.sax.Attributes;

class MsisdnStartListener implements StartElementListener {
    final MsisdnDetectionRequest request;

    final TextResponse response;

    MsisdnStartListener(MsisdnDetectionRequest request, TextResponse response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void start(Attributes attrs) {
        String type = attrs.getValue(0);
        response.setCode(type);
    }

}
