/*
 * Copies the text of one finish-dialog element into a shared ContentValues, under "finish_dialog_"
 * plus the field name given at construction.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.content.ContentValues;
import android.sax.TextElementListener;

import org.xml.sax.Attributes;

class FinishDialogFieldListener implements TextElementListener {

	final IngredientsRequest owner;
	final ContentValues values;
	final String key;
	
	FinishDialogFieldListener(IngredientsRequest owner, ContentValues values, String key) {

		this.owner = owner;
		this.values = values;
		this.key = key;
	}

	public void start(Attributes attributes) {}

	public void end(String body) {

		// For example, key "title" stores the body under "finish_dialog_title", and a repeated
		// element replaces the earlier value.
		this.values.put("finish_dialog_" + key, body);
	}
}
