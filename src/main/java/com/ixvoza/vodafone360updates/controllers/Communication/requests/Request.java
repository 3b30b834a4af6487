package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixvoza.vodafone360updates.controllers.Communication.DownloadProgressObserver;
import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Represents a generic request: composed of a query and a response.
 */
public class Request {

    /** Used to indicate not to consider the firmware. */
    protected static final boolean DONT_USE_FIRMWARE = false;

    /** Used to indicate to consider the firmware. */
    protected static final boolean USE_FIRMWARE = true;

    /** Response code if the response was successful. */
    public static final String RES_CODE_SUCCESS = "0";

    /** Response code for a parse error. */
    public static final String RES_CODE_PARSE_ERROR = "2";

    /** Response code for a general error. */
    public static final String RES_CODE_GENERAL_ERROR = "1";

    /** Response code if the language is not supported. */
    public static final String RES_CODE_LANGUAGE_NOT_SUPPORTED = "8";

    /** Response code if the file was already the latest version. */
    public static final String RES_CODE_NOT_MODIFIED = "4";

    /** Reference to the HTTP client engine. */
    protected HttpClientEngine clientHttp;

    /** True if it's a POST request. */
    protected boolean isPOST = true;

    /** The URL used for GET requests and downloads. */
    protected String url;

    /** Response of the request from the server. */
    protected byte[] responseFromServer;

    /**
     * Constructor.
     * 
     * @param clientHttp Reference to the HTTP client.
     */
    public Request(HttpClientEngine clientHttp) {
        // POST mode: sendHttpRequest posts buildHttpRequest() to clientHttp.getServerURL().
        isPOST = true;
        this.clientHttp = clientHttp;
    }
    
    /** Headers to be added to the HTTP request, if required*/
    private Map<String, String> mHeaders;


    /**
     * Constructor for the download file.
     * 
     * @param urlOut URL where to get the document
     * @param clientHttp
     */
    public Request(String urlOut, HttpClientEngine clientHttp) {
        // GET mode: sendHttpRequest fetches urlOut and does not call buildHttpRequest.
        isPOST = false;
        url = urlOut;
        this.clientHttp = clientHttp;
    }
    
    /**
     * Initialise an XML file.
     * 
     * @param serializer Reference to the serializer.
     * @param sWriter
     * @param type The type of the request.
     */
    public void initXmlFile(XmlSerializer serializer, StringWriter sWriter, String type) {
        try {
            // Every body shares the form <hugo_request type="..."> followed by the children, then
            // the closing tag written by endXmlFile.
            serializer.setOutput(sWriter);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "hugo_request");
            serializer.attribute("", "type", type);
        } catch (Exception e) {
            // Errors are only logged, so the caller keeps writing into a serializer that may be in
            // a broken state.
            L.log("Request:initXmlFile");
        }
    }

    /**
     * Close an opened XML file.
     * 
     * @param serializer The XmlSerializer to close.
     */
    public void endXmlFile(XmlSerializer serializer) {
        try {
            serializer.endTag("", "hugo_request");
            serializer.endDocument();
        } catch (Exception e) {
            L.log("Request:endXmlFile");
        }
    }

    /**
     * Build XML snippet with all the device information.
     * 
     * @param firmware If true, will also consider the device's firmware.
     * @param serializer Reference to the serializer.
     */
    public void buildDeviceInfo(boolean firmware, XmlSerializer serializer) {
        try {
            // Each exception aborts the rest of the device info, so the tags after the failure
            // point are left out.
            TelephonyManager telManager = (TelephonyManager)clientHttp.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            serializer.startTag("", "imei");
            serializer.text(textOrEmpty(telManager.getDeviceId()));
            serializer.endTag("", "imei");
            serializer.startTag("", "imsi");
            serializer.text(textOrEmpty(telManager.getSubscriberId()));
            serializer.endTag("", "imsi");
            serializer.startTag("", "mcc");
            serializer.text(textOrEmpty(NetworkUtils.getMCC(telManager)));
            serializer.endTag("", "mcc");
            serializer.startTag("", "mnc");
            serializer.text(textOrEmpty(NetworkUtils.getMNC(telManager)));
            serializer.endTag("", "mnc");
            // When set, firmware is the last child of the device info, after mnc.
            if (firmware) {
                serializer.startTag("", "firmware");
                serializer.text(Build.VERSION.RELEASE);
                serializer.endTag("", "firmware");
            }
        } catch (Exception e) {
            L.log("Request: Failed to write device info.");
        }
    }

    /**
     * @param value A value that may be null.
     * @return The value, or an empty string if it is null.
     */
    private static String textOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Build the HTTP request.
     * 
     * @return a byte[] with the references to the bytes of the HTTP post request.
     */
    public byte[] buildHttpRequest() {
        // The base class returns null; subclasses that post a body override this.
        return null;
    }


    /**
     * Send the HTTP request.
     * 
     * @return True if a non-empty response was received.
     */
    public boolean sendHttpRequest() {
        if (isPOST) {
            byte[] postData = buildHttpRequest();
            // Headers are passed in both modes; mHeaders stays null unless addHeader was called.
            responseFromServer = clientHttp.issueHTTPPost(clientHttp.getServerURL(), postData,
                    mHeaders);
        } else {
            responseFromServer = clientHttp.issueHTTPGet(url, mHeaders);
        }
        // An empty response counts as failure just like a null one.
        if (responseFromServer != null && responseFromServer.length > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Send a HTTP request, in a way that a downlaod progress can be tracked.
     * 
     * @param observer The DownloadProgressObserver listening to the update events.
     * @param buffOutStream The stream the downloaded data is written to.
     * @throws Exception In case the download fails.
     */
    public void sendHttpRequestWithProgress(DownloadProgressObserver observer,
            BufferedOutputStream buffOutStream) throws Exception {
        clientHttp.progressDownload(url, observer, buffOutStream);
    }

    /**
     * Parse http response received from the server.
     * 
     * @param appContext Application context. Used to get access to the application resources.
     * @return Returns a generic object, which the Controller will be responsible to handle. It will
     *         hold the different values extracted from the current settings, or taken from the
     *         local file.
     */
    public Object parseHttpResponse(Context appContext) {
        return null;
    }

    /**
     * Parse local xml file.
     * 
     * @param appContext Application context. Used to get access to the application resources.
     * @return Returns a generic object, which the Controller will be responsible to handle. It will
     *         hold the different values extracted from the current settings, or taken from the
     *         local file.
     */
    public Object parseLocalFile(Context appContext) {
        return null;
    }

    /**
     * Parse input stream.
     * 
     * @param appContext Applications context.
     * @param inputS Input stream with number query.
     * @return Returns a generic object, which the Controller will be responsible to handle. It will
     *         hold the different values extracted from the current settings, or taken from the
     *         local file.
     */
    public Object parse(Context appContext, InputStream inputS) {
        return null;
    }

    /**
     * @return The length of the response in bytes
     */
    public int getApkSize() {
        // Throws if no response has been received yet, since responseFromServer is null until a
        // request is sent.
        return responseFromServer.length;
    }

    /** @return The response as a byte array */
    public byte[] getApkByteArray() {
        return responseFromServer;
    }

    /**
     * Forces this client to stop the current HTTP conection
     */
    public void forceStop() {
        clientHttp.forceStop();
    }

    /**
     * Adds a new header
     * @param header The header name
     * @param value The value
     */
    protected void addHeader(String header, String value) {
        // The header map is created lazily, so requests without headers pass null to the client.
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        // Adding the same header name twice replaces its earlier value.
        mHeaders.put(header, value);
    }

}
