/*
 * Downloads an image from a given URL and reports the download through an event chosen by use
 * case. The constructor passes the URL to BaseRequest as the endpoint and builds the event.
 * getImageBytes later reads responseBytes, adds the size and result code, sends the event and
 * returns the bytes only when the array is non-empty.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.app.Application;

import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class ImageRequest extends BaseRequest {
    
    public ImageRequest(HttpClientEngine mEngine, String mUrlBase, String useCase) {
        super(mUrlBase, mEngine);
        Logger.log("ImageRequest: Request with URL: " + endpoint);
        listener = createRequestEvent(mUrlBase, useCase);
    }
    
    /**
     * Only Updates, SetupWizard and Notifications get an event; any other use case leaves listener
     * null. SetupWizard events also carry the retry interval setting as try_interval.
     */
    private EventWrapper createRequestEvent(String imageUrl, String useCase) {
        EventWrapper listener = null;
        if ("Updates".equals(useCase)) {
            listener = SmapiReportingController.downloadApplicationImageEvent(imageUrl, null, useCase);
        } else if ("SetupWizard".equals(useCase)) {
            listener = SmapiReportingController.downloadSetupWizardImageEvent(imageUrl, null, useCase);
            SmapiReportingController.addPayload(listener, "try_interval", SettingsManager
                    .getSwRetryInterval((Application) requestManager.getContext()));
        } else if ("Notifications".equals(useCase)) {
            listener = SmapiReportingController.downloadNotificationsImageEvent(imageUrl, null, useCase);
        }
        return listener;
    }
    
    public byte[] getImageBytes() {
        byte[] imageData = null;
        // With no bytes at all, the event is not sent from here.
        if (responseBytes == null) {
            Logger.log("ImageRequest: Error downloading image.");
        } else {
            int length = responseBytes.length;
            // The event is sent with result_code 0 even for an empty array. For example, 2048
            // bytes gives image_size 2048 and returns the array, while 0 bytes sends image_size 0
            // and returns null.
            SmapiReportingController.addPayload(listener, "image_size", String.valueOf(length));
            SmapiReportingController.addPayload(listener, "result_code", "0");
            SmapiReportingController.sendEvent(listener);
            if (length > 0) {
                Logger.log("ImageRequest: Image downloaded Successfully. Length: "
                    + length);
                imageData = responseBytes;
                Logger.log("ImageRequest: Image Received successfully.");
            } else {
                Logger.log("ImageRequest: Error downloading image.");
            }
        }
        return imageData;
    }

}
