/*
 * When the element it is attached to closes, hands the ContentValues it was built with to the
 * response through setExtras, so the values gathered into that object travel with the response.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.content.ContentValues;
import android.sax.EndElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;

class SaveValuesListener implements EndElementListener {

	final IngredientsRequest owner;
	final IngredientsResponse event;
	final ContentValues values;
	
	SaveValuesListener(IngredientsRequest owner, IngredientsResponse event, ContentValues values) {

		this.owner = owner;
		this.event = event;
		this.values = values;
	}

	public void end() {

		event.setExtras(values);
	}
}
