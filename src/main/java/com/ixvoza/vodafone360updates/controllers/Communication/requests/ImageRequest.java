package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;
import com.ixvoza.vodafone360updates.utils.ByteCapsule;
import com.ixvoza.vodafone360updates.utils.L;

/**
 * @details Sends an ImageRequest (HTTP GET) and exposes the downloaded image bytes.
 */
public class ImageRequest extends Request {

    /**
     * Constructor.
     * 
     * @param clientHttp Reference to the HTTP client.
     * @param imageUrl The URL where to get the image from.
     */
    public ImageRequest(HttpClientEngine clientHttp, String imageUrl) {
        // Uses the GET constructor, so sendHttpRequest fetches the URL and does not build a body.
        super(imageUrl, clientHttp);
        L.log("ImageRequest: Request with URL: " + url);
    }

    /**
     * Get a ByteCapsule representing the given image.
     */
    public ByteCapsule getImageReceived() {
        ByteCapsule byteCapsule = null;
        // A null response and an empty response are both reported as failures and give a null
        // capsule.
        if (responseFromServer == null) {
            L.log("ImageRequest: Error downloading image.");
        } else {
            final int FILE_SIZE = responseFromServer.length;
            if (FILE_SIZE > 0) {
                L.log("ImageRequest: Image downloaded Successfully. Length: " + FILE_SIZE);
                byte[] data = responseFromServer;
                L.log("ImageRequest: Image Received successfully.");
                // The capsule wraps the response array directly, without copying it.
                byteCapsule = new ByteCapsule(data);
            } else {
                L.log("ImageRequest: Error downloading image.");
            }
        }
        return byteCapsule;
    }
}
