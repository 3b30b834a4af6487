/*
 * Copies the root element's type attribute into the shared ResponseBase through setCode when
 * parsing starts; parseStream then requires execute() to be "push_command".
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.ResponseBase;

import org.xml.sax.Attributes;

class TypeListener implements StartElementListener {
	final ActionResultRequest2 ar;
	final ResponseBase response;
	TypeListener(ActionResultRequest2 actionResultRequest,
			ResponseBase response) {
		this.ar=actionResultRequest;
		this.response = response;
	}

	@Override
	public void start(Attributes att) {
		// A missing type attribute stores null.
		response.setCode(att.getValue("type"));

	}
}
