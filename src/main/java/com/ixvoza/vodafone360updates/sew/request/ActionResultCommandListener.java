/*
 * Element callback for each command element of an ActionResultRequest reply. On start it records
 * the command's type attribute as the response tag, and on end it stores the collected values as
 * one row.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.content.ContentValues;
import android.sax.ElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.ListResponse;

import org.xml.sax.Attributes;

class ActionResultCommandListener implements ElementListener {
    final ActionResultRequest request;

    final ListResponse response;

    final ContentValues values;

    ActionResultCommandListener(ActionResultRequest request, ListResponse response,
            ContentValues values) {
        this.request = request;
        this.response = response;
        this.values = values;
    }

    @Override
    public void end() {
        // A copy is stored because the same ContentValues object is cleared and reused for the
        // next command element.
        response.addRow(new ContentValues(values));
        values.clear();
    }

    @Override
    public void start(Attributes attrs) {
        response.setTag(attrs.getValue("type"));
    }
}
