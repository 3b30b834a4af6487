/*
 * Asks the server for the device's MSISDN and parses the encrypted XML reply into a TextResponse.
 * The request has no body; the constructor takes the endpoint from EnvironmentSetup and creates an
 * MSISDN detection event. parse decrypts responseBytes. parseMsisdn then attaches start and text
 * listeners, sends the event once, and returns the response only for the sw_msisdn_detection type
 * with an accepted result code.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.sew.data.api.response.TextResponse;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.utils.EnvironmentSetup;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.InputStream;

public class MsisdnDetectionRequest extends BaseRequest {

    @Override
    public byte[] buildBody() {
        // Returning null means the request carries no body.
        return null;
    }

    @Override
    public Object parse(Context context) {
        Logger.log("MSISDNdetectionRequest: Parsing server response.");
        TextResponse response = null;

        InputStream stream = AesCipher.decryptStream(responseBytes);
        // A failed decryption still sends the event, which then lacks the msisdn payload, and
        // returns null.
        if (stream != null) {
            response = parseMsisdn(context, stream);
        } else {
            SmapiReportingController.sendEvent(listener);
        }

        return response;
    }

    @Override
    public Object parse(Context context, InputStream stream) {
        return parseMsisdn(context, stream);
    }

    public MsisdnDetectionRequest(HttpClientEngine mEngine) {
        super(EnvironmentSetup.getIdmUrl(0, (HugoApplication) mEngine.getContext()), mEngine);
        listener = SmapiReportingController.msisdnDetectionEvent(endpoint, null);
        Logger.log("MSISDNdetectionRequest: Request with URL: " + endpoint);
    }

    public TextResponse parseMsisdn(Context context, InputStream stream) {
        // The root's first attribute becomes the code and the msisdn element text becomes the
        // text, through the two listeners below.
        TextResponse response = new TextResponse(false);

        // Setup parsing and listeners
        RootElement root = new RootElement("hugo_response");
        Element msisdnElement = root.getChild("msisdn");

        root.setStartElementListener(new MsisdnStartListener(this, response));
        msisdnElement.setEndTextElementListener(new MsisdnEndListener(this, response));

        // Try to parse response
        try {
            Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
            stream.close();
        } catch (Exception e) {
            Logger.log("MSISDNdetectionRequest: Failed to parse response.");
            Logger.log(e);
            // The event is sent on both the failure and success paths, so each parse reports once.
            SmapiReportingController.sendEvent(listener);
            return null;
        }
        SmapiReportingController.sendEvent(listener);

        // execute() is null when the root has no attributes, and that case throws here.
        if (!response.execute().equals("sw_msisdn_detection")) {
            Logger.log("MSISDNdetectionRequest: Received Message from a different type: "
                + response.execute());
        } else if (response.getVersion() != null && !response.getVersion().equals("0")) {
            Logger.log("MSISDNdetectionRequest: Received Message with ERROR code: "
                + response.getVersion());
        } else {
            return response;
        }

        return null;
    }
}
