/*
 * When the element it is attached to opens, takes its first attribute, stores it on the response
 * through setVersion and adds it to the owner's reporting payload as result_code.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;

import org.xml.sax.Attributes;

class ResultCodeListener2 implements StartElementListener {

	final IngredientsRequest owner;
	final IngredientsResponse event;
	
	ResultCodeListener2(IngredientsRequest owner, IngredientsResponse event) {

		this.owner = owner;
		this.event = event;
	}
	
	public void start(Attributes attributes) {

		String setupWizardVersion = attributes.getValue(0);
		this.event.setVersion(setupWizardVersion);
		
		// The owner's listener field is replaced with what addPayload returns, so later reporting
		// through the owner sees the added result_code.
		this.owner.listener = SmapiReportingController.addPayload(this.owner.listener, "result_code", setupWizardVersion);
	}
}
