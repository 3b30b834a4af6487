package com.ixvoza.vodafone360updates.http.engine;

import android.content.Context;

import com.ixvoza.vodafone360updates.sew.request.ImageRequest;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Controller that fetches image bytes through the lifecycle request pipeline.
 */
public class ImageController extends CommunicationController {

	public ImageController(Context context, String msisdn) {
		super(context, msisdn);
	}

	/**
	 * requests image data
	 * 
	 * @param url the URL of the image
	 * @return the image data, or null if the request was not successful
	 */
	public byte[] requestImage(String url, String msisdn) {

		Logger.log("CommunicationController: Issue image request.");

		ImageRequest imageRequest = new ImageRequest(settings, url, msisdn);

		// Returns null on failure, so a null result covers both a failed request and no image
		// data.
		if (imageRequest.execute()) {
			return imageRequest.getImageBytes();
		} else {
			return null;
		}
	}
}
