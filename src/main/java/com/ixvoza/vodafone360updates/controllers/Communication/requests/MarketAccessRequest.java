package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import android.util.Xml;

import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;
import com.ixvoza.vodafone360updates.utils.Crypto;
import com.ixvoza.vodafone360updates.utils.L;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request to report a market access to the server
 * 
 */
public class MarketAccessRequest extends Request {

    // Error messages types
    private static final String ERROR_NONE = "none";

    // Tags Names
    private static final String ID_TAG = "id";

    /**
     * Same body layout as InstallationResultRequest, without the error and client_type tags.
     */
    private static final String NAME_TAG = "name";

    private static final String VERSION_TAG = "version";
 

    /** The package name of the client application */
    private String mId;

    /** The user name of the client application */
    private String mName;

    /** The version of the application */
    private String mVersion;

    /** The error type occurrend. We send none if no error occurred */
    private String mError;
    
    /**
     * Constructor.
     * 
     * @param clientHttp A reference to the HTTP client
     * @param id The id of the application.
     * @param name The name of the application.
     * @param version The version of the application.
     */
    public MarketAccessRequest(HttpClientEngine clientHttp, String id, String name, String version) {
        // POST request; mError is always "none" and is never written to the body.
        super(clientHttp);
        mId = id;
        mName = name;
        mVersion = version;
        mError = ERROR_NONE;
    }

    @Override
    public byte[] buildHttpRequest() {
        byte[] postData = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sWriter = new StringWriter();
            // Build the XML file
            initXmlFile(serializer, sWriter, "market_access");
            // Firmware is not included in the device info.
            buildDeviceInfo(DONT_USE_FIRMWARE, serializer);
            addTag(serializer, ID_TAG, mId);
            addTag(serializer, NAME_TAG, mName);
            addTag(serializer, VERSION_TAG, mVersion);

            // The root tag must be closed before the writer's text is encrypted, or the XML would
            // be left unclosed.
            endXmlFile(serializer);
            // Encrypt the data
            postData = Crypto.encrypt(sWriter.toString());
            L.log("MarketAccessRequest: " + sWriter.toString());
        } catch (Exception e) {
            L.log("MarketAccessRequest: An error ocurred building the HTTP request.");
            L.log(e);
            postData = null;
        }
        return postData;
    }

    /**
     * Adds a new tag with a value to the request
     * 
     * @param serializer The XML Serializer
     * @param tag The name of the tag
     * @param value The value of the tag
     * @throws IOException
     */
    private void addTag(XmlSerializer serializer, String tag, String value) throws IOException {
        // Writes the tag with no namespace.
        serializer.startTag("", tag);
        serializer.text(value);
        serializer.endTag("", tag);
    }

}
