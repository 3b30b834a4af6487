/*
 * Fetches the setup wizard flag set and parses the decrypted XML reply into a FlagSetResponse.
 * parse(Context) decrypts the response bytes and hands the stream to parse(Context, InputStream).
 * That method registers listeners for the root, result and flags/entry elements on one shared
 * response, runs the parser and sends the reporting event. It then accepts or discards the
 * response by its type and result code.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.content.ContentValues;
import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagSetResponse;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.InputStream;

public class FlagSetRequest extends SetupWizardRequest {
    
    public FlagSetRequest(HttpClientEngine httpClientEngine) {
        super(httpClientEngine, "sw_flag_set");
        if (httpClientEngine != null) {
            // A reporting event exists only when an engine is supplied; it is later extended
            // through addPayload.
            this.listener = SmapiReportingController.flagSetRequestEvent(httpClientEngine.getAgentName(), (String)null);
        }
    }
    
    @Override
    public Object parse(Context context) {

        // A default result code of "1" is recorded. FlagResultCodeListener adds the real code
        // under the same key during parsing.
        this.listener = SmapiReportingController.addPayload(this.listener, "result_code", "1");
        
        Logger.log("SetupWizardFlagSetRequest: Parsing server response.");
        InputStream inputStream = AesCipher.decryptStream(responseBytes);
        
        Object obj = null;
        // A failed decryption sends the event here and returns null; otherwise the overload sends
        // it.
        if (inputStream != null) {
            obj = parse(context, inputStream);
        } else {
            SmapiReportingController.sendEvent(this.listener);
        }
        
        return obj;
    }
    
    @Override
    protected boolean shouldWriteTimestamp() {
        return true;
    }

    @Override
    public Object parse(Context context, InputStream inputStream) {
        
        RootElement root = new RootElement("hugo_response");
        Element resultElem = root.getChild("result");
        
        Element flags = root.getChild("flags");

        FlagSetResponse response = new FlagSetResponse();
        // FlagEntryListener stores each entry into row 0, so the row is added before the parser
        // runs.
        response.addRow(new ContentValues());
        
        root.setStartElementListener(new FlagRootStartListener(this, response));
        resultElem.setStartElementListener(new FlagResultCodeListener(this, response));
        // Entries are matched only as direct children of flags, which is itself a direct child of
        // hugo_response.
        Element entry = flags.getChild("entry");
        entry.setTextElementListener(new FlagEntryListener(this, response));
        
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
            inputStream.close();
        } catch (Exception e) {
            Logger.log("SetupWizardFlagSetRequest: Failed to parse response.");
            Logger.log(e);
            SmapiReportingController.sendEvent(this.listener);
            return null;
        }
        
        // Sent after a successful parse as well as in the failure branch above, so each call
        // reports once.
        SmapiReportingController.sendEvent(this.listener);
        
        // Trace: a mismatched type with code "4" keeps the response as not modified. A matching
        // type with a null code or "0" keeps it. Any other combination, such as a matching type
        // with "3", returns null.
        if (!response.execute().equals("sw_flag_set")) {
            if (response.getVersion().equals("4")) {
                Logger.log("SetupWizardFlagSetRequest: Received a flag set file with: \"NOT_MODIFIED\" result code.");
            } else {
                Logger.log("SetupWizardFlagSetRequest: Received Message from a different type: "
                                + response.execute());
                response = null;
            }
        } else {
            if (response.getVersion() != null) {
                if (!response.getVersion().equals("0")) {
                    Logger.log("SetupWizardFlagSetRequest: Received Message with ERROR code: "
                                    + response.getVersion());
                    response = null;
                }
            }
        }
        
        return response;
    }

}// FlagSetRequest
