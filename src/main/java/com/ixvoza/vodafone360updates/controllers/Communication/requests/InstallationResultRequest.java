package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import android.util.Xml;

import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;
import com.ixvoza.vodafone360updates.utils.Crypto;
import com.ixvoza.vodafone360updates.utils.L;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request to send the installation result to the server
 * 
 */
public class InstallationResultRequest extends Request {
    
    // Error messages types
    private static final String ERROR_DOWNLOAD = "download";

    /**
     * The error strings are sent as-is in the error tag and map from constructor codes 1–3.
     */
    private static final String ERROR_MEMORY = "memory";

    private static final String ERROR_INSTALLATION = "installation";
    
    private static final String ERROR_NONE = "none";
    
    // Tags Names
    private static final String ERROR_TAG = "error";
    
    private static final String ID_TAG = "id";
    
    private static final String NAME_TAG = "name";
    
    private static final String VERSION_TAG = "version";
    
    private static final String CLIENT_TYPE_TAG = "client_type";

    
    // Client types
    private static final String CLIENT_TYPE_PRELOADED = "preloaded";


    /** The package name of the client application*/
    private String mId;
    
    /** The user name of the client application*/
    private String mName;
    
    /** The version of the application*/
    private String mVersion;
    
    /** The error type occurrend. We send none if no error occurred*/
    private String mError;
    
    /**
     * Constructor.
     * @param clientHttp A reference to the HTTP client
     * @param id The id of the application.
     * @param name The name of the application.
     * @param version The version of the application.
     * @param error The error code: 1 download, 2 installation, 3 memory, anything else none.
     */
    public InstallationResultRequest(HttpClientEngine clientHttp, String id, String name, String version, int error) {
        // POST request; the fields below become the body tags in buildHttpRequest.
        super(clientHttp);
        mId = id;
        mName = name;
        mVersion = version;
        // Any code other than 1, 2 or 3, including 0 or a negative value, is reported as "none".
        switch (error) {
            case 1:
                mError = ERROR_DOWNLOAD;
                break;
            case 2:
                mError = ERROR_INSTALLATION;
                break;
            case 3:
                mError = ERROR_MEMORY;
                break;
            default:
                mError = ERROR_NONE;
        }
    }

    @Override
    public byte[] buildHttpRequest() {
        byte[] postData = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sWriter = new StringWriter();
            // Build the XML file
            initXmlFile(serializer, sWriter, "installation_result");
            // Firmware is left out of the device info for this report.
            buildDeviceInfo(DONT_USE_FIRMWARE, serializer);
            // The tag order id, name, version, error and client_type is the order the server
            // receives.
            addTag(serializer, ID_TAG, mId);
            addTag(serializer, NAME_TAG, mName);
            addTag(serializer, VERSION_TAG, mVersion);
            addTag(serializer, ERROR_TAG, mError);
            // The client type is always sent as "preloaded".
            addTag(serializer, CLIENT_TYPE_TAG, CLIENT_TYPE_PRELOADED);
            endXmlFile(serializer);
            // Encrypt the data
            postData = Crypto.encrypt(sWriter.toString());
            L.log("InstallationResult: " + sWriter.toString());
        } catch (Exception e) {
            L.log("InstallationResult: An error ocurred building the HTTP request.");
            L.log(e);
            // Any serializer or encryption failure sends a null body rather than a partial one.
            postData = null;
        }
        return postData;
    }
    
    /**
     * Adds a new tag with a value to the request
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
