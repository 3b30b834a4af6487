/*
 * Start-element callback for the hugo_response root of an ActionResultRequest reply. It stores the
 * root's type attribute as the response code, which parseResponse reads back through execute to
 * decide acceptance.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.ListResponse;

import org.xml.sax.Attributes;

class ActionResultTypeListener implements StartElementListener {
    final ActionResultRequest request;

    final ListResponse response;

    ActionResultTypeListener(ActionResultRequest request, ListResponse response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void start(Attributes attrs) {
        response.setCode(attrs.getValue("type"));
    }

}
