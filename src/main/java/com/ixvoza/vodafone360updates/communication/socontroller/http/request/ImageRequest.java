/*
 * Downloads an image into the given file through the temp-file flow of FileRequest, with no cancel
 * condition, under the path "image". Because rename-on-complete defaults to false, a caller must
 * call setRenameOnComplete(true) for the image to end up at the target file.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;

import java.io.File;

public class ImageRequest extends FileRequest {

	public ImageRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable, File file) {

		super(context, dispatcher, link, retryable, file, null);
	}

	@Override
	protected String getRequestName() {
		return "ImageRequest";
	}

	@Override
	public String getPath() {
		return "image";
	}

}
