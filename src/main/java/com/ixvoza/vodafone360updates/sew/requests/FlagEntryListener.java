/*
 * Collects flag entries into row 0 of a FlagSetResponse. Each entry's first attribute becomes the
 * key and its text becomes the value. The enabled state follows whether the entry carried any
 * attribute.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.TextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagSetResponse;

import org.xml.sax.Attributes;

class FlagEntryListener implements TextElementListener {
    final FlagSetRequest request;

    final FlagSetResponse result;
    
    private String entryName;

    FlagEntryListener(FlagSetRequest request, FlagSetResponse result) {
        this.request = request;
        this.result = result;
    }
    
    @Override
    public void start(Attributes attrs) {
        // An entry without attributes sets enabled to false and leaves entryName as it was. That
        // is null for the first entry, or else the previous entry's name.
        if (attrs.getLength() == 0) {
            this.result.setEnabled(false);
        } else {
            this.result.setEnabled(true);
            this.entryName = attrs.getValue(0);
        }
    }
    
    @Override
    public void end(String body) {
        // The key is the first attribute whatever its name. Repeated keys overwrite the earlier
        // value in the row.
        this.result.getRow(0).put(this.entryName, body);
    }

}// FlagEntryListener
