/*
 * Fetches the service ingredients for the setup wizard and parses the decrypted reply into an
 * IngredientsResponse. writeBody sends the language code and reports it together with a derived
 * version. parse(Context) decrypts the bytes, and parse(Context, InputStream) maps each part of
 * the XML to its own listener over one shared response. Those parts are the root type, the result
 * code, four top-level text fields, a finish dialog, services and catalogue services. After
 * parsing, the reporting event is sent and the response is kept or dropped based on its type and
 * result code.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlSerializer;

public class IngredientsRequest extends SetupWizardRequest {

  /**
   * Each name here is a child element of a service whose text is stored under the same key by
   * ServiceFieldEndListener. Adding a name adds a stored field.
   */
  private static final String[] serviceKeys = new String[] {
        "app_version",
        "app_name",
        "display_name",
        "description_title",
        "description",
        "app_id",
        "url",
        "supports_idm",
        "idm_service_name",
        "supports_auto_login", 
        "auto_login_min_version", 
        "requires_security_pin",
        "requires_security_token",
        "page_number",
        "activation_text",
        "activation_done",
        "benefits_text",
  };
  
    /**
     * Child elements of finish_dialog whose text is collected into the dialog values under the
     * same key.
     */
    public static final String[] dialogKeys = {
        "title",
        "text",
        "package_name",
        "open",
        "close"
    };

    public IngredientsRequest(HttpClientEngine httpClientEngine) {
        super(httpClientEngine, "sw_service_ingredients");
        if (httpClientEngine != null) {
            // A reporting event is created only when an engine exists.
            this.listener = SmapiReportingController.ingredientsRequestEvent(httpClientEngine.getAgentName(), null);
        }
    }
    
    @Override
    public Object parse(Context context) {

        // Default result code and the retry interval are recorded before decrypting.
        // ResultCodeListener2 receives the response during parsing.
        this.listener = SmapiReportingController.addPayload(this.listener, "result_code", "1");
        
        this.listener = SmapiReportingController.addPayload(this.listener, 
                "try_interval", 
                SettingsManager.getSwRetryInterval((Application) this.requestManager.getContext()));
        
        Logger.log("SetupWizardIngredientsRequest: Parsing server response.");
        InputStream inputStream = AesCipher.decryptStream(responseBytes);
        
        Object obj = null;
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
    protected void writeBody(XmlSerializer xmlSerializer) throws IOException {
        // Unlike the copy texts request, only lang_code goes into the body.
        String langCode = SettingsManager.getStringSetting(
                        (Application) this.requestManager.getContext(),
                        "swlanguageinuse");

        writeElement(xmlSerializer,
                "lang_code",
                langCode,
                null,
                null);
        this.listener = SmapiReportingController.addPayload(this.listener, "lang_code", langCode);

        // the version is only reported, not written to the request body
        String version = langCode+"1";
        this.listener = SmapiReportingController.addPayload(this.listener, "version", version);
    }

    @Override
    public Object parse(Context context, InputStream inputStream) {
        // Elements are matched by exact path. Service and catalogue service share the local name
        // "service" but are told apart by their parent.
        RootElement root = new RootElement("hugo_response");

        Element resultElem = root.getChild("result");
        Element termsConditionsUrl = root.getChild("terms_conditions_url");
        Element termsConditionsUrlVanilla = root.getChild("terms_conditions_url_vanilla");
        Element privacyPolicyUrl = root.getChild("privacy_policy_url");
        Element langCode = root.getChild("lang_code");
        Element finishDialog = root.getChild("finish_dialog");

        Element services = root.getChild("services");
        Element service = services.getChild("service");

        Element catalogueServices = root.getChild("catalogue_services");
        Element catalogueService = catalogueServices.getChild("service");

        // No row is pre-added here, unlike the other requests. Services are created by
        // ServiceStartListener as they start.
        IngredientsResponse response = new IngredientsResponse();
        root.setStartElementListener(new IngredientsRootStartListener(this, response));
        resultElem.setStartElementListener(new ResultCodeListener2(this, response));
        // Each of these four elements gets its own text listener, which receives the element's
        // full text at its end.
        termsConditionsUrl.setEndTextElementListener(new FirstTextListener(this, response));
        termsConditionsUrlVanilla.setEndTextElementListener(new SecondTextListener(this, response));
        privacyPolicyUrl.setEndTextElementListener(new ThirdTextListener(this, response));
        langCode.setEndTextElementListener(new FourthTextListener(this, response));

        // finish dialog
        ContentValues dialogContent = new ContentValues();
        // The image child and each dialogKeys child write into the same dialogContent instance
        // that SaveValuesListener receives when finish_dialog ends.
        Element imageContentId = finishDialog.getChild("image");
        imageContentId.setTextElementListener(new FinishImageListener(this, dialogContent));
        for (String key : dialogKeys) {
            Element dialogField = finishDialog.getChild(key);
            dialogField.setTextElementListener(new FinishDialogFieldListener(this, dialogContent, key));
        }
        finishDialog.setEndElementListener(new SaveValuesListener(this, response, dialogContent));
        
        // services
        service.setStartElementListener(new ServiceStartListener(this, response));
        Element serviceImageContentId = service.getChild("service_image");
        serviceImageContentId.setTextElementListener(new ServiceImageListener(this, response));
        Element summaryImageContentId =  service.getChild("summary_icon");
        summaryImageContentId.setTextElementListener(new SummaryIconListener(this, response));
        // Because the service start callback runs before its children, each field lands after
        // addService for that service.
        for (String key : serviceKeys) {
            Element elem = service.getChild(key);
            elem.setEndTextElementListener(new ServiceFieldEndListener(this, response, key));
        }
        
        // catalogue services
        catalogueService.setStartElementListener(new CatalogueStartListener(this, response));

        // Any exception logs, sends the event and returns null; the stream is closed only on
        // success.
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
            inputStream.close();
        } catch (Exception e) {
            Logger.log("SetupWizardIngredientsRequest: Failed to parse response.");
            Logger.log(e);
            SmapiReportingController.sendEvent(this.listener);
            return null;
        }

        // Reached only after a successful parse, so the event is sent once per call.
        SmapiReportingController.sendEvent(this.listener);
        
        // A null type, or a null result code under a different type, throws here because equals is called directly.
        if (!response.execute().equals("sw_service_ingredients")) {
            if (response.getVersion().equals("4")) {
                Logger.log("SetupWizardIngredientsRequest: Received a service list file with: \"NOT_MODIFIED\" result code.");
            } else {
                Logger.log("SetupWizardIngredientsRequest: Received Message from a different type: "
                                + response.execute());
                response = null;
            }
        } else {
            // With the matching type, "4", a null code, "0" and "12" all keep the response. For
            // example, "5" logs an error and returns null.
            if ("4".equals(response.getVersion())) {
                Logger.log("SetupWizardIngredientsRequest: Received a service list file with: \"NOT_MODIFIED\" result code.");
            } else if (response.getVersion() != null) {
                if (!response.getVersion().equals("0")) {
                    if (!response.getVersion().equals("12")) {
                        Logger.log("SetupWizardIngredientsRequest: Received Message with ERROR code: "
                                    + response.getVersion());
                        response = null;
                    }
                }
            }
        }
        
        return response;
    }
    
}// IngredientsRequest
