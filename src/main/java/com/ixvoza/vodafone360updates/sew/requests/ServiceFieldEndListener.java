/*
 * Stores the text of one service child element on the ingredients response under a fixed key. One
 * instance is created per serviceKeys entry.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;

class ServiceFieldEndListener implements EndTextElementListener {
    final IngredientsRequest request;

    final IngredientsResponse result;

    final String key;

    ServiceFieldEndListener(IngredientsRequest request, IngredientsResponse result, String key) {
        this.request = request;
        this.result = result;
        this.key = key;
    }

    @Override
    public void end(String body) {
        // The element name doubles as the stored key, so "url" text is stored as "url". Empty
        // elements store an empty body.
        this.result.putServiceValue(this.key, body);
    }
    
}// ServiceFieldEndListener
