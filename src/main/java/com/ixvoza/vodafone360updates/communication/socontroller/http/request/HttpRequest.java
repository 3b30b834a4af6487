/*
 * Shared state and steps for every request sent through an HttpRequestEngine. The constructor
 * fills a header map from DeviceInfo, locale and link data. Subclasses then add headers, cookies
 * and the authenticated flag, and name their path and log prefix. processResponse folds the
 * cookies into a Cookie header and hands the request to the dispatcher. The response code, data
 * and headers are stored through the setters, and subclasses read them back through isSuccess,
 * isNotModified and getResponseText. A failure can be sent on with reportHttpError, and finish()
 * marks the request as done.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.network.device.DeviceInfo;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base class for all HTTP requests.
 */
public abstract class HttpRequest {

    /**
     * Source of the target href and of the ETag that becomes If-None-Match.
     */
    private Link link;
    private boolean retryable;
    private CancelCondition callback;
    /**
     * False unless a subclass or caller sets it. Most request subclasses set it to true in their
     * constructors.
     */
    private boolean authenticated;
    private boolean done;

    /**
     * Null until a response is stored. getResponseText and the parsers treat null as no body.
     */
    private byte[] responseData;
    /**
     * Stays 0 until set, which makes isError() true and isSuccess() false for a request that has
     * not run.
     */
    private int responseCode;
    private Map<String, List<String>> responseHeaders;

    /**
     * Folded into a single Cookie header only inside processResponse, so cookies added after that
     * call are not sent.
     */
    private Map<String, String> cookies;
    /**
     * Live map, returned as is by getRequestHeaders(), so changes made through it affect the
     * request that is sent.
     */
    private Map<String, String> requestHeaders;

    /**
     * Performs the network transfer for this request.
     */
    protected HttpRequestEngine dispatcher;

    /**
     * Creates the request and fills in the default request headers.
     */
    public HttpRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable) {

        // Both maps are created before anything else, because putHeader and putCookie rely on them
        // being non-null.
        this.requestHeaders = new HashMap<String, String>();
        this.cookies = new HashMap<String, String>();
        this.dispatcher = dispatcher;
        this.link = link;
        this.retryable = retryable;

        final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        requestHeaders.put("x-vf-start-api-key", "YOUR_API_KEY");
        requestHeaders.put("x-vf-trace-component", "cps_start-one_client");
        requestHeaders.put("x-vf-trace-component-version", deviceInfo.getAppVersionName());
        // The version code is turned into text by string concatenation, for example 42 becomes
        // "42".
        requestHeaders.put("x-vf-start-version-code", deviceInfo.getAppVersionCode() + "");
        requestHeaders.put("x-vf-start-type", deviceInfo.getStartType());
        requestHeaders.put("x-vf-start-package-name", context.getPackageName());
        requestHeaders.put("x-vf-start-certificate", deviceInfo.getCertificate());
        requestHeaders.put("x-vf-start-android-id", deviceInfo.getAndroidId());
        requestHeaders.put("x-vf-start-mcc", deviceInfo.getMcc());
        requestHeaders.put("x-vf-start-mnc", deviceInfo.getMnc());
        requestHeaders.put("x-vf-start-device-manufacturer", deviceInfo.getManufacturer());
        // Lowercases with a fixed English locale so the value does not change with the device
        // language. A null model sends an empty string.
        requestHeaders.put("x-vf-start-device-model", deviceInfo.getModel() != null ? deviceInfo.getModel().toLowerCase(Locale.ENGLISH) : "");
        requestHeaders.put("x-vf-start-os-name", deviceInfo.getOsName());
        requestHeaders.put("x-vf-start-os-version", deviceInfo.getOsVersion());
        // Concatenation turns the bearer value into text and does not throw on null.
        requestHeaders.put("x-vf-start-bearer", deviceInfo.getBearer() + "");

        // Read from the stored client settings under "nativeBrowserUA".
        requestHeaders.put("User-Agent", getUserAgent(context));

        String language = deviceInfo.getLanguage();
        if (language == null) {
            // Falls back to the JVM default locale when DeviceInfo gives no language.
            language = Locale.getDefault().getLanguage();
        }

        if (language == null) {
            language = "";
        }
        // Replaces underscores with hyphens to suit the Accept-Language format, for example
        // "en_GB" becomes "en-GB".
        requestHeaders.put("Accept-Language", language.replaceAll("_", "-"));

        if (link.getEtag() != null) {
            // Wraps the stored ETag in quotes, for example abc becomes "abc". This lets the server
            // answer 304, which subclasses detect with isNotModified().
            requestHeaders.put("If-None-Match", "\"" + link.getEtag() + "\"");
        }
    }

    /**
     * Creates the request with a condition that is checked while fetching data.
     */
    public HttpRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable, CancelCondition callback) {
        // Sets up every header through the main constructor first, then keeps the cancel
        // condition.
        this(context, dispatcher, link, retryable);
        this.callback = callback;
    }

    // Properties --------------------------------------------------------------------------

    public Link getLink() {
        return link;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    public void putHeader(String header, String value) {
        // Replaces any header of the same name, including the defaults set in the constructor.
        if (this.requestHeaders != null) {
            this.requestHeaders.put(header, value);
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    protected abstract String getRequestName();

    public abstract String getPath();
    // Helper methods ----------------------------------------------------------------------

    public boolean isError() {
        // Anything outside 200 to 399 counts as an error. For example, 304 does not, while 0 (no
        // response stored) and 404 do.
        return (responseCode < 200 || responseCode >= 400);
    }
    /**
     * Decodes the body with the charset named in the first Content-Type value, or UTF-8 when there
     * is none. Returns null when there is no body or the charset is unknown.
     */
    public String getResponseText() {
        byte[] responseData = getResponseData();
        try {
            if (responseData != null) {
                String charset = "UTF-8";
                // Looks up the header under the exact key "Content-Type". A missing header map or
                // an empty list means the default charset is used.
                List<String> contentTypes = (getResponseHeaders() == null) ? null : getResponseHeaders().get("Content-Type");

                String contentType = (contentTypes != null && !contentTypes.isEmpty()) ? contentTypes.get(0) : null;
                int charsetPos = (contentType == null) ? -1 : contentType.indexOf("charset=");

                if (charsetPos != -1) {
                    // Takes everything after "charset=". For example, "application/json;
                    // charset=ISO-8859-1" gives "ISO-8859-1".
                    charset = contentType.substring(charsetPos + "charset".length() + 1).trim();
                }
                return new String(getResponseData(), charset);
            }
        } catch (UnsupportedEncodingException e) {
            logError("Response text with unsupported encoding.", e);
        }

        // Also reached after an unsupported charset, which has already been logged at that point.
        return null;
    }

    public boolean isSuccess() {
        return getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    public boolean isNotModified() {
        return getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public boolean isUnauthorized() {
        return getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public CancelCondition getCallback() {
        return callback;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
    /**
     * Executes the HTTP transaction. 
     */
    public void processResponse() {

        // The Cookie header is rebuilt and replaced on each call, so it always matches the current
        // cookie map.
        if ((cookies != null) && (!cookies.isEmpty())) {
            requestHeaders.put("Cookie", buildCookieHeader());
        }

        // After this call the response fields are read for logging, so the engine must have stored
        // the code, data and headers by the time it returns.
        dispatcher.performRequest(this, null);

        // Only when file logging is on, the whole decoded body and every response header are
        // written to the log.
        if (Logger.isFileLogEnabled()) {
            String responseText = getResponseText();
            log("http response: url=" + getLink().getHref() + " code=" + getResponseCode() + " data=" + responseText);

            if (getResponseHeaders() != null && !getResponseHeaders().isEmpty()) {
                log("response headers:");
                for (Map.Entry<String, List<String>> entry : getResponseHeaders().entrySet()) {
                    log(" " + entry.getKey() + "=" + entry.getValue());
                }
            } else {
                log("no response headers available...");
            }
        }
    }
    /**
     * Joins the entries as key=value pairs separated by "; ". For example, SSPID=abc and x=1 give
     * "SSPID=abc; x=1", in the HashMap's iteration order rather than insertion order.
     */
    private String buildCookieHeader() {
        String header = "";

        Set<Map.Entry<String, String>> entries = cookies.entrySet();
        Iterator<Map.Entry<String, String>> it = entries.iterator();
        int count = 0;

        while ((count < entries.size()) && it.hasNext()) {
            if (count > 0) {
                header += "; ";
            }
            count++;

            Map.Entry<String, String> entry = it.next();
            header += entry.getKey() + "=" + entry.getValue();
        }

        return header;
    }

    /**
     * Final and protected, so only subclasses can add cookies, and a repeated key replaces the
     * earlier value.
     */
    protected final void putCookie(String key, String value) {
        cookies.put(key, value);
    }

    public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * Returns the live map rather than a copy.
     */
    public final Map<String, String> getCookies() {
        return cookies;
    }

    protected void log(String message) {
        Logger.log(getRequestName() + ": " + message);
    }

    protected void logError(String message, Exception ex) {
        log(message);
        Logger.log(ex);
    }

    private String getUserAgent (Context context){
        return DatabaseHelper.getInstance(context).getClientSettingsTableController().getValue("nativeBrowserUA");
    }

    public void reportError() {
        reportHttpError(null);
    }

    public void reportHttpError(String additionalMessage) {
        // A negative response code is logged and not reported.
        if (getResponseCode() < 0) {
            log("HttpErrorEvent will not be sent because the responseCode < 0");
        } else {
            String responseCode = String.valueOf(getResponseCode());
            // Sends the status as text together with the subclass path, the href and the retry
            // flag, so each report shows which kind of request failed.
            SmapiController.getInstance().sendHttpError(responseCode, getPath(), getLink().getHref(), isRetryable(), additionalMessage);
        }
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Protected, so outside code can only set the flag to true, through finish(). Nothing shown
     * here resets it.
     */
    protected void setDone(boolean done) {
        this.done = done;
    }

    public void finish() {
        setDone(true);
    }
}
