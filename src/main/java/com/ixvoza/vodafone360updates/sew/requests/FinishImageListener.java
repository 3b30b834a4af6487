/*
 * Records a finish-dialog image element into a shared ContentValues: its first two attributes when
 * the element opens, and its text when it closes.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.content.ContentValues;
import android.sax.TextElementListener;

import org.xml.sax.Attributes;

class FinishImageListener implements TextElementListener {

	final IngredientsRequest owner;
	final ContentValues values;
	
	FinishImageListener(IngredientsRequest owner, ContentValues values) {

		this.owner = owner;
		this.values = values;
	}

	public void start(Attributes attributes) {

		// Attributes are read by position, not by name, so the first must be the id and the second
		// the version; an index with no attribute yields null.
		this.values.put("finish_dialog_image_id", attributes.getValue(0));
		this.values.put("finish_dialog_image_version", attributes.getValue(1));
	}

	public void end(String body) {

		this.values.put("finish_dialog_image", body);
	}
}
