/*
 * Copies the result element's code attribute into the shared ResponseBase through setVersion;
 * parseStream accepts only "0".
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.sax.StartElementListener;

import com.ixvoza.vodafone360updates.sew.data.api.response.ResponseBase;

import org.xml.sax.Attributes;

class CodeListener implements StartElementListener {
	final ActionResultRequest2 ar;
	final ResponseBase response;
	CodeListener(ActionResultRequest2 actionResultRequest,
			ResponseBase response) {
		this.ar=actionResultRequest;
		this.response = response;
	}

	@Override
	public void start(Attributes att) {
		// A missing code attribute stores null.
		response.setVersion(att.getValue("code"));

	}
}
