/*
 * When the element it is attached to ends, passes that element's whole text to setMessage on the
 * IngredientsResponse it was built with.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.EndTextElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;

class FourthTextListener implements EndTextElementListener {

	final IngredientsRequest owner;
	final IngredientsResponse event;

	FourthTextListener(IngredientsRequest owner, IngredientsResponse event) {

		this.owner = owner;
		this.event = event;
	}

	public void end(String body) {

		this.event.setMessage(body);
	}
}
