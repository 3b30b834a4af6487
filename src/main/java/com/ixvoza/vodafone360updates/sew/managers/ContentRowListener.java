/*
 * Reads the content id, path and version from the first three attributes of each content start tag
 * by position, and appends them as one row to the list shared with the contents parser.
 */
package com.ixvoza.vodafone360updates.sew.managers;

import android.content.ContentValues;
import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

class ContentRowListener
        implements StartElementListener
{
    final SetupWizardDownloadManager owner;
    final ArrayList rows;

    ContentRowListener(SetupWizardDownloadManager owner, ArrayList rows)
    {
        this.owner = owner;
        this.rows = rows;
    }

    @Override
    public void start(Attributes attributes)
    {
        ContentValues values = new ContentValues();

        // Attributes are read by index, not by name, so the tag must list id, path and version in
        // that order.
        values.put("content_id", attributes.getValue(0));
        values.put("content_path", attributes.getValue(1));
        values.put("content_version", attributes.getValue(2));
        this.rows.add(values);
    }
}
