/*
 * Downloads campaign XML into the given file through the temp-file flow of FileRequest, under the
 * path "campaign-xml". It passes the cancel condition on to the base class, which hands it out
 * through getCallback(). As with every file request, the result is kept only when
 * setRenameOnComplete(true) has been called.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;

import java.io.File;

public class XmlContentRequest extends FileRequest {

	public XmlContentRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable, File file, CancelCondition callback) {

		super(context, dispatcher, link, retryable, file, callback);
	}

	@Override
	protected String getRequestName() {
		return "XmlContentRequest";
	}

	@Override
	public String getPath() {
		return "campaign-xml";
	}

}
