/*
 * Collects copy text entries into row 0 of a CopyTextsResponse. Each entry's code attribute
 * becomes the key and its text the value.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.TextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.CopyTextsResponse;

import org.xml.sax.Attributes;

class TextEntryListener implements TextElementListener {
    final CopyTextsRequest request;

    final CopyTextsResponse result;

    private String code;

    TextEntryListener(CopyTextsRequest request, CopyTextsResponse result) {
        this.request = request;
        this.result = result;
    }
    
    @Override
    public void start(Attributes attrs) {
        // Reset on every entry, so an entry without a code attribute cannot reuse the previous
        // code.
        this.code = attrs.getValue("code");
    }
    
    @Override
    public void end(String body) {
        // Entries lacking a code are skipped. A repeated code overwrites the earlier text.
        if (this.code != null) {
            this.result.getRow(0).put(this.code, body);
        }
    }

}// TextEntryListener
