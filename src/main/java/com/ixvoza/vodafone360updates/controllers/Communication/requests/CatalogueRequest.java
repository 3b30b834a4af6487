/*
 * Builds the encrypted XML body of a catalogue request and turns the decrypted server reply into a
 * CatalogueResponse. buildHttpRequest opens the hugo_request root with initXmlFile, adds device
 * info with the firmware version and then the language code, closes the document with endXmlFile
 * and encrypts the text. After sendHttpRequest has filled responseFromServer, parseHttpResponse
 * decrypts it and passes the stream to parse. parse registers SAX listeners on the root, result,
 * applist/application and each catalogue entry element, all writing into one response object. It
 * keeps the parsed response only when the type is "catalogue" and the result code is "0".
 */
package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import android.app.Application;
import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;
import com.ixvoza.vodafone360updates.controllers.Communication.response.CatalogueResponse;
import com.ixvoza.vodafone360updates.controllers.database.CatalogueTableController;
import com.ixvoza.vodafone360updates.utils.Crypto;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.InputStream;
import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

public class CatalogueRequest extends Request {

    /* Response Tags & Types */
    private static final String HUGO_RESPONSE = "hugo_response";
    private static final String RESULT = "result";
    private static final String APPLICATION = "application";
    private static final String APPLIST = "applist";

    public CatalogueRequest(HttpClientEngine clientHTTP) {
        super(clientHTTP);
    }

    /**
     * Insert the language code in request XML.
     * 
     * @param serializer Reference to the serializer.
     */
    private void insertXmlLanguageCode(XmlSerializer serializer) {
        try {
            // The code comes from the stored "languageinuse" setting; an exception here is only
            // logged, so buildHttpRequest still closes and encrypts the document.
            serializer.startTag("", "lang_code");
            serializer.text(SettingsManager.getString(
                    (Application)clientHttp.getContext(), "languageinuse"));
            serializer.endTag("", "lang_code");
        } catch (Exception e) {
            L.log("CatalogueRequest: Failed to insert language code in XML. Info: "
                    + e.getMessage());
        }
    }

    @Override
    public byte[] buildHttpRequest() {
        byte[] postData = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sWriter = new StringWriter();
            // Order matters: initXmlFile binds the writer and opens the root tag, so every child
            // must be written before endXmlFile closes it.
            initXmlFile(serializer, sWriter, "catalogue");
            buildDeviceInfo(USE_FIRMWARE, serializer);
            insertXmlLanguageCode(serializer);
            endXmlFile(serializer);
            // Any exception above leaves postData null, and that null is what the base class
            // posts.
            postData = Crypto.encrypt(sWriter.toString());
            L.log("catalogue:" + sWriter.toString());
        } catch (Exception e) {
            L.log("CatalogueRequest" + e.getMessage());
            postData = null;
        }
        return postData;
    }


    /**
     * The catalogue has no local file; always returns null.
     */
    @Override
    public Object parseLocalFile(Context appContext) {
        return null;
    }

    /**
     * Parse the catalogue response.
     */
    @Override
    public Object parseHttpResponse(Context appContext) {
        L.log("CatalogueRequest: Parsing server response.");
        // If decryption yields no stream, null is returned without parsing.
        InputStream inputS = Crypto.decrypt(responseFromServer);
        return inputS != null ? parse(appContext, inputS) : null;
    }

    /**
     * Parses input stream.
     * 
     * @param appContext Application's context.
     * @param inputS Input stream with the XML file.
     * @return Returns the created CatalogueResponse object.
     */
    @Override
    public CatalogueResponse parse(Context appContext, InputStream inputS) {
        CatalogueResponse response = new CatalogueResponse();
        final RootElement root = new RootElement(HUGO_RESPONSE);
        final Element result = root.getChild(RESULT);
        final Element application = root.getChild(APPLIST).getChild(APPLICATION);

        // The listeners capture this final alias because response itself is reassigned to null
        // once the checks run.
        final CatalogueResponse response2 = response;
        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Only the first attribute is read, whatever its name, so attribute order in the
                // reply matters; the same holds for the listeners below.
                response2.setResponseType(attributes.getValue(0));
            }
        });

        result.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                response2.setResultCode(attributes.getValue(0));
            }
        });

        application.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Each application element start adds one entry to the list, using its first
                // attribute.
                response2.addApplicationToList(attributes.getValue(0));
            }
        });

        final int PROFILE_LANGS_LENGTH = CatalogueTableController.ENTRIES.length;
        for (int i = 0; i < PROFILE_LANGS_LENGTH; i++) {
            final String attribute = CatalogueTableController.ENTRIES[i];
            // For each name in ENTRIES, the start listener sets the line attribute and the end
            // listener below supplies the element text as its value. Icon and sample also record
            // their first attribute first: for <icon v="3">a.png</icon> the calls are attribute
            // icon_version, value 3, attribute icon, then value a.png.
            application.getChild(CatalogueTableController.ENTRIES[i])
                    .setStartElementListener(new StartElementListener() {
                        @Override
                        public void start(Attributes attributes) {
                            if (attribute.equals("icon")) {
                                response2.setLineAttribute("icon_version");
                                response2.setLineValue(attributes.getValue(0));
                            }
                            if (attribute.equals("sample")) {
                                response2.setLineAttribute("sample_version");
                                response2.setLineValue(attributes.getValue(0));
                            }                          
                            response2.setLineAttribute(attribute);
                        }
                    });
            application.getChild(CatalogueTableController.ENTRIES[i])
                    .setEndTextElementListener(new EndTextElementListener() {
                        @Override
                        public void end(String body) {
                            response2.setLineValue(body);
                        }
                    });
        }

        try {
            // A parse failure returns null at once; the stream is closed only when parsing
            // succeeds.
            Xml.parse(inputS, Xml.Encoding.UTF_8, root.getContentHandler());
            inputS.close();
        } catch (Exception e) {
            L.log("CatalogueRequest: Failed to parse server's response.");
            L.log(e);
            return null;
        }

        // The type is checked before the result code, so a reply of another type is rejected
        // whatever its code.
        if (!response.getResponseType().equals("catalogue")) {
            L.log("CatalogueRequest: Received Message from a different type: "
                    + response.getResponseType());
            response = null;
        } else if (!response.getResultCode().equals("0")) {
            final String TEMP = response.getResultCode();
            L.log("CatalogueRequest: Received Message with ERROR code: " + TEMP);
            response = null;
        } else {
            L.log("CatalogueRequest: Successfully parsed response.");
        }
        return response;
    }
}
