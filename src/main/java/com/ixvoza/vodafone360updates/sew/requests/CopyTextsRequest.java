/*
 * Requests the localized copy texts for the setup wizard and turns the XML reply into a
 * CopyTextsResponse. writeBody sends the language setting and a derived version, and records both
 * on the reporting event. parse(Context) decrypts the downloaded bytes. load reads a bundled asset
 * instead, for a given language with an EN fallback. Both paths then go through parse(Context,
 * InputStream), which wires android.sax listeners to one shared response, runs the parser, sends
 * the reporting event and keeps or drops the result based on the reply's type and result code.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.text.TextUtils;
import android.util.Xml;

import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.CopyTextsResponse;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlSerializer;

public class CopyTextsRequest extends SetupWizardRequest {

    /**
     * Only the Context constructor sets this field, and load reads application settings through
     * it, so load relies on that constructor having been used.
     */
    private Context context;

    public CopyTextsRequest(Context context) {
        // No HTTP engine is passed, so this form builds no reporting event here; it serves the
        // local asset path in load.
        super(null, "sw_copy_texts");
        this.context = context;
    }

    public CopyTextsRequest(HttpClientEngine httpClientEngine) {
        super(httpClientEngine, "sw_copy_texts");
        // The reporting event is created only when an engine exists; later addPayload calls always
        // reassign the listener with the returned value.
        if (httpClientEngine != null) {
            this.listener = SmapiReportingController.copyTextsRequestEvent(httpClientEngine.getAgentName(), null);
        }
    }

    @Override
    protected void writeBody(XmlSerializer xmlSerializer) throws IOException {

        // The language in use is read from the settings of the request manager's application. It
        // is written into the body and also reported.
        String langCode = SettingsManager.getStringSetting(
                        (Application) this.requestManager.getContext(),
                        "swlanguageinuse");

        writeElement(xmlSerializer,
                "lang_code",
                langCode,
                null,
                null);
        this.listener = SmapiReportingController.addPayload(this.listener, "lang_code", langCode);

        // the requested version is the language code with a "1" suffix
        String version = langCode + "1";
        // With a language code of "EN" the version is "EN1". If the setting is missing, Java
        // string concatenation yields "null1".
        writeElement(xmlSerializer,
                "version",
                version,
                null,
                null);
        this.listener = SmapiReportingController.addPayload(this.listener, "version", version);
    }

    @Override
    public Object parse(Context context) {

        // A default result code of "1" is recorded before decrypting. ResultCodeListener adds the
        // server's code under the same key while parsing.
        this.listener = SmapiReportingController.addPayload(this.listener, "result_code", "1");
        
        this.listener = SmapiReportingController.addPayload(this.listener, 
                "try_interval", 
                SettingsManager.getSwRetryInterval((Application) this.requestManager.getContext()));

        Logger.log("SetupWizardCopyTextsRequest: Parsing server response.");
        InputStream inputStream = AesCipher.decryptStream(responseBytes);

        Object obj = null;
        // If decryption gives no stream, the event is sent here and null is returned. Otherwise
        // the overloaded parse sends it.
        if (inputStream != null) {
            obj = parse(context, inputStream);
        } else {
            SmapiReportingController.sendEvent(this.listener);
        }
        
        return obj;
    }

    @Override
    public Object load(Context context) {
        InputStream inputStream = null;
        try {
            String lang = SettingsManager.getStringSetting(
                    (Application) this.context.getApplicationContext(),
                    "swlanguageinuse");
            String assetFileName = null;
            // An empty or null language skips the lookup, so the EN file is used.
            if (!TextUtils.isEmpty(lang)) {
                assetFileName = SetupWizardAgent.findCopyTextsFile(context, lang);
            }

            if (assetFileName == null) {
                assetFileName = SetupWizardAgent.findCopyTextsFile(context, "EN");
            }
            Logger.log("CopyTextsRequest: Parsing local file: " + assetFileName);
            // If opening fails, the stack trace is printed and parse receives a null stream.
            inputStream = context.getAssets().open(assetFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return parse(context, inputStream);
    }

    @Override
    public Object parse(Context context, InputStream inputStream) {

        // Only these paths under hugo_response are listened to: the root, result, version and
        // texts/entry. Other elements are walked past without callbacks.
        RootElement root = new RootElement("hugo_response");
        Element resultElem = root.getChild("result");
        Element versionElem = root.getChild("version");
        
        Element texts = root.getChild("texts");
        Element entry = texts.getChild("entry");

        CopyTextsResponse response = new CopyTextsResponse();
        // TextEntryListener writes into row 0, so that row must exist before parsing begins.
        response.addRow(new ContentValues());

        root.setStartElementListener(new RootStartListener(this, response));
        resultElem.setStartElementListener(new ResultCodeListener(this, response));
        versionElem.setEndTextElementListener(new VersionEndListener(this, response));
        entry.setTextElementListener(new TextEntryListener(this, response));

        // Any parse exception logs, sends the event and returns null. The event is therefore sent
        // once on every outcome of this method.
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
            inputStream.close();
        } catch (Exception e) {
            Logger.log("SetupWizardCopyTextsRequest: Failed to parse response.");
            Logger.log(e);
            SmapiReportingController.sendEvent(this.listener);
            return null;
        }
        
        SmapiReportingController.sendEvent(this.listener);
        
        // A null type here throws, since equals is called on it directly.
        if (!response.execute().equals("sw_copy_texts")) {
            // Trace: type "other" with result "4" keeps the response as not modified; type "other"
            // with result "2" returns null.
            if ("4".equals(response.getVersion())) {
                Logger.log("SetupWizardCopyTextsRequest: Received a copy texts file with: \"NOT_MODIFIED\" result code.");
            } else {
                Logger.log("SetupWizardCopyTextsRequest: Received Message from a different type: "
                                + response.execute());
                response = null;
            }
        } else {
            // With the matching type, a missing result code or "0" keeps the response, while for
            // example "7" discards it.
            if (response.getVersion() != null) {
                if (!response.getVersion().equals("0")) {
                    Logger.log("SetupWizardCopyTextsRequest: Received Message with ERROR code: "
                                    + response.getVersion());
                    response = null;
                }
            }
        }

        return response;
    }
}
