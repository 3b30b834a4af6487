package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Xml;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;
import com.ixvoza.vodafone360updates.controllers.Communication.response.Response;
import com.ixvoza.vodafone360updates.utils.Crypto;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.InputStream;
import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

/**
 * Request to get the language from the server.
 * 
 */
public class LanguageRequest extends Request {

    /* Response Tags & Types */
    private static final String HUGO_RESPONSE = "hugo_response";
    /**
     * Root and child tag names expected in the server's language XML and in the bundled raw files.
     */
    private static final String RESULT = "result";
    private static final String LANGUAGE = "language";
    private static final String ENTRY = "entry";
    private static final String VERSION = "version";

    /** Array of language codes supported by the client*/
    public static final String[] LANGUAGES = {
            "PT", "EN", "NL", "ES", "EL", "IE", "DE", "IT", "RU", "TR", "CS", "HI", "RO", "HU"
    };

    /** Array of raw resources for each specified language*/
    private static final int[] LANGUAGE_RESOURCES = {
            R.raw.language_pt, // PT
            R.raw.language_en, // EN
            R.raw.language_nl, // NL
            R.raw.language_es, // ES
            R.raw.language_el, // EL
            R.raw.language_ie, // IE
            R.raw.language_de, // DE
            R.raw.language_it, // IT
            R.raw.language_ru, // RU
            R.raw.language_tr, // TR
            R.raw.language_cs, // CS
            R.raw.language_hi, // HI
            R.raw.language_ro, // RO
            R.raw.language_hu // HU
    };


    /** Variable for storing language version from table*/
    private String tableLangVersion = "";

    /** Variable for storing language code from table*/
    private String langCode = "";

    /**
     * Constructor.
     * 
     * @param clientHttp Reference to the HTTP client.
     * @param langCodeOut Language code that will be used on the request.
     * @param tableLangV Language version that will be used on the request.
     */
    public LanguageRequest(HttpClientEngine clientHttp, String langCodeOut, String tableLangV) {
        // The code and version are copied into the request body; the code is upper-cased only when
        // it is written.
        super(clientHttp);
        tableLangVersion = tableLangV;
        langCode = langCodeOut;
    }

    /**
     * Write the User language version and code in the XML request.
     * 
     * @param serializer Reference to the serializer.
     */
    private void insertLanguageVersionNCode(XmlSerializer serializer) {
        try {
            serializer.startTag("", "lang_code");
            // Upper-casing means a code such as "en" is sent as "EN".
            serializer.text(langCode.toUpperCase());
            serializer.endTag("", "lang_code");
            serializer.startTag("", VERSION);
            // The "" + concatenation turns a null version into the text "null" rather than
            // failing.
            serializer.text("" + tableLangVersion);
            serializer.endTag("", VERSION);
        } catch (Exception e) {
            L.log("LanguageRequest: insertXmlLanguageVersion ERROR: " + e.getMessage());
        }
    }


    @Override
    public byte[] buildHttpRequest() {
        byte[] postData = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sWriter = new StringWriter();
            initXmlFile(serializer, sWriter, LANGUAGE);
            buildDeviceInfo(DONT_USE_FIRMWARE, serializer);
            // The mvno tag is only added for MVNO settings and must appear before the language
            // fields.
            if (SettingsManager.isMVNO((Application)clientHttp.getContext())) {
                serializer.startTag("", "mvno");
                serializer.text("true");
                serializer.endTag("", "mvno");
            }
            insertLanguageVersionNCode(serializer);
            endXmlFile(serializer);
            postData = Crypto.encrypt(sWriter.toString());
            L.log("LanguageRequest: language => " + sWriter.toString());
        } catch (Exception e) {
            L.log("LanguageRequest: Error building HTTP request.");
            L.log(e);
            postData = null;
        }
        return postData;
    }


    /**
     * Parse the local XML file.
     * 
     * @param appContext Application context. Used to get access to the application resources.
     * @param languageCode Code of the language whose bundled file is parsed.
     * @return Returns a Response with the language values taken from the local file, or null if
     *         the language is not bundled.
     */
    public Object parseLocalFile(Context appContext, String languageCode) {
        // LANGUAGES and LANGUAGE_RESOURCES are parallel arrays, so the index i selects the
        // matching raw file; both arrays must be kept the same length and order.
        int languageResource = 0;
        final int LANGUAGES_LENGTH = LANGUAGES.length;
        for (int i = 0; i < LANGUAGES_LENGTH; i++) {
            // The match is case-sensitive: "en" does not find "EN" and returns null.
            if (languageCode.equals(LANGUAGES[i])) {
                languageResource = LANGUAGE_RESOURCES[i];
                break;
            }
        }
        // Zero means no match, because raw resource IDs are never zero.
        if (languageResource == 0) {
            return null;
        }
        L.log("LanguageRequest: Parsing local default file.");
        // The bundled files are parsed unencrypted, unlike server responses, which go through
        // Crypto.decrypt first.
        return parse(appContext, appContext.getResources().openRawResource(languageResource));
    }

    /**
     * Parse the language request.
     */
    @Override
    public Object parseHttpResponse(Context appContext) {
        L.log("LanguageRequest: Parsing server response.");
        InputStream inputS = Crypto.decrypt(responseFromServer);
        return (inputS != null) ? parse(appContext, inputS) : null;
    }

    /**
     * Parse input stream.
     * 
     * @param appContext Application context. Used to get access to the application resources.
     * @param inputS Input stream.
     * @return Returns a handled Response object.
     */
    @Override
    public Response parse(Context appContext, InputStream inputS) {
        Response response = new Response(true);
        final RootElement root = new RootElement(HUGO_RESPONSE);
        final Element version = root.getChild(VERSION);
        final Element result = root.getChild(RESULT);
        final Element language = root.getChild(LANGUAGE);

        final Response response2 = response;
        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                response2.setResponseType(attributes.getValue(0));
            }
        });

        result.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                response2.setResultCode(attributes.getValue(0));
            }
        });

        version.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                response2.setVersion(body);
            }
        });

        language.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                response2.setCode(attributes.getValue(0));
            }
        });

        // Each entry starts a fresh ContentValues at its start tag and adds it at the end tag, so
        // nested or overlapping entries are not supported.
        language.getChild(ENTRY).setTextElementListener(new TextElementListener() {
            private ContentValues values;

            @Override
            public void start(Attributes attributes) {
                values = new ContentValues();
                // The entry ID is the first attribute; the text of the element becomes its value.
                values.put("entryId", attributes.getValue(0));
            }

            @Override
            public void end(String body) {
                values.put("value", body);
                response2.addValues(values);
            }
        });

        try {
            Xml.parse(inputS, Xml.Encoding.UTF_8, root.getContentHandler());
            // The stream is closed only when parsing succeeds.
            inputS.close();
        } catch (Exception e) {
            L.log("LanguageRequest: Failed to parse response.");
            L.log(e);
            return null;
        }

        // A response of another type is still kept when its result code is "4" (not modified), so
        // the caller can keep its current strings.
        if (!response.getResponseType().equals("language")) {
            // Throws if the root tag gave no response type, and in this branch also if no result
            // code was set.
            if (response.getResultCode().equals("4")) {
                L.log("LanguageRequest: Received a language file with: \"NOT_MODIFIED\" result code.");
            } else {
                L.log("LanguageRequest: Received Message from a different type: "
                        + response.getResponseType());
                response = null;
            }
        } else if (response.getResultCode() != null && !response.getResultCode().equals("0")) {
            final String TEMP = response.getResultCode();
            L.log("LanguageRequest: Received Message with ERROR code: " + TEMP);
            response = null;
        }
        return response;
    }
}
