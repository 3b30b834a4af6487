/*
 * Sends analytics events through SecLib, keeping one static AppConfig and a user id read from a
 * cookie. init must run first: it creates or reloads the config, optionally initializes SecLib,
 * and pushes user and region data to it. addEvent then turns a BaseEvent into a SecLib Event, adds
 * its payload as attributes plus request headers, logs it and queues it. sendEvents flushes the
 * queue. Each event reads whatever config init or reloadData last set.
 */
package com.ixvoza.smhs.events;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.lib.sec.Environment;
import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.smhs.Config;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.net.CookieHelper;
import com.ixvoza.smhs.support.Logger;

import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SmapiManager {
    /**
     * Set by init or reloadData; addEvent refuses to run while it is null.
     */
    private static AppConfig networkRequestAdditionalData;
    /**
     * Cookie value cached by setSecLibData and reused by setRequestHeader and printLog.
     */
    private static String uuid;
    private static final String HEADER_XSMHSUUID = "x-smhs-uuid";;
    private static final String HEADER_XSMHSMNC = "x-smhs-mnc";
    private static final String HEADER_XSMHSMCC = "x-smhs-mcc";
    private static final String HEADER_XSMHSCOUNTRYCODE = "x-smhs-country-code";
    private static final String HEADER_XSMHSBRANDING = "x-smhs-branding";
    private static final String HEADER_XSMHSSELFCARE = "x-smhs-selfcare";
    /**
     * Filled with country code, mcc and mnc in that order; for example "x", "1" and "2" give
     * "country-code:x,mcc:1,mnc:2".
     */
    private static final String HEADER_VALUE_XVFTRACESUBJECTREGION = "country-code:%s,mcc:%s,mnc:%s";
    private static final String HEADER_VALUE_XVFTRACESUBJECTID_TYPE = "smhs-user-uuid";

    private static final String HEADER_VALUE_XSMHSBRANDING_VANILLA = "vanilla";
    private static final String HEADER_VALUE_XSMHSBRANDING_VFUPDATES = "vfupdates-%s";
    private static final String HEADER_VALUE_XSMHSSELFCARE_NONE = "none";

    private SmapiManager() {

    }

    /**
     * SecLib.init runs only on the first call and only when withFlush is true. Later calls keep
     * the existing AppConfig and reload it from the context. Either way, user and region are
     * pushed to SecLib again.
     */
    public static void init(Context context, boolean withFlush) {
        if (networkRequestAdditionalData == null) {
            networkRequestAdditionalData = new AppConfig(context);
            if (withFlush) {
                // Config.smapiTestServer selects the REFERENCE environment; otherwise PROD is
                // used.
                SecLib.init(context,
                        Config.smapiTestServer ? Environment.REFERENCE : Environment.PROD,
                        Config.clientId,
                        Config.clientSecret,
                        Config.smapiLogs,
                        true);
            }
        } else {
            networkRequestAdditionalData.loadAll(context);
        }
        setSecLibData();
    }

    public static void addEvent(BaseEvent baseEvent) {
        // Events cannot be built before init or reloadData, because the payload and headers read
        // the shared config.
        if (networkRequestAdditionalData == null)
            throw new RuntimeException("SmapiManager additional data not initialized");
        try {
            final String presetUrl = "";
            final String correlationId = "";
            final String userId = "";
            final String eventNameDefaultValue = "";
            final String status = "";

            // The event name joins type and action with a hyphen, so "screen" and "open" give
            // "screen-open", and a null part appears as "null". The remaining request fields are
            // passed as empty strings.
            Event e = Event.createRequestEvent(baseEvent.getEventType()+"-"+baseEvent.getAction(), presetUrl, correlationId, userId, eventNameDefaultValue, status);
            Map<String, String> payload = baseEvent.getPayloadMap(networkRequestAdditionalData);

            // Attributes and headers are set before logging, so printLog shows the final payload,
            // and before logEvent hands the event to SecLib.
            setPayloadMap(e, payload);
            setRequestHeader(e);
            printLog(e);
            SecLib.logEvent(e);
        } catch (MalformedURLException ex) {
            Logger.info("Shouldn't happen, otherwise blame SecLib team");
        }
    }

    /**
     * Replaces the shared config without reloading it; a null argument makes setSecLibData throw
     * when it reads the mcc.
     */
    public static void reloadData(AppConfig networkRequestAdditionalData) {
        SmapiManager.networkRequestAdditionalData = networkRequestAdditionalData;
        setSecLibData();
    }

    /**
     * Boolean flags are sent as "T" or "F", as in the success payload entry.
     */
    public static String format(boolean flag) {
        return flag ? "T" : "F";
    }

    public static String format(int value) {
        return String.valueOf(value);
    }

    public static String format(long value) {
        return String.valueOf(value);
    }

    /**
     * Delivers whatever SecLib has queued from addEvent.
     */
    public static void sendEvents() {
        SecLib.flush();
    }

    /**
     * A failure while reading the cookie or setting the user is only logged. uuid changes only if
     * the cookie read itself returned, and region setup still runs afterwards.
     */
    private static void setSecLibData() {
        try {
            CookieHelper cookieManager = new CookieHelper();
            uuid = cookieManager.getCookieValue(".provider.example", "x-ssp-uuid");
            SecLib.setUser(HEADER_VALUE_XVFTRACESUBJECTID_TYPE, uuid);
        } catch (Exception e) {
            Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
        }

        // getApiLevel is used as the mcc field and getOsVersionCode as the mnc field, both here
        // and in the request headers.
        String mcc = networkRequestAdditionalData.getApiLevel();
        SecLib.setRegion(String.format(Locale.US, HEADER_VALUE_XVFTRACESUBJECTREGION, networkRequestAdditionalData.getOpCo(), mcc, networkRequestAdditionalData.getOsVersionCode()));

        // Only an mcc of exactly "286" switches fields off in SecLib; any other value leaves
        // earlier settings untouched.
        if (!TextUtils.isEmpty(mcc) && "286".equals(mcc)) {
            SecLib.setDisabledFields(true, true, false, false);
        }
    }

    private static void setRequestHeader(Event e) {
        // A null app version sends "vanilla"; otherwise the version fills the pattern, so "5"
        // gives "vfupdates-5".
        e.addRequestHeader(HEADER_XSMHSBRANDING, networkRequestAdditionalData.getAppVersion() == null ? HEADER_VALUE_XSMHSBRANDING_VANILLA : String.format(Locale.US, HEADER_VALUE_XSMHSBRANDING_VFUPDATES, networkRequestAdditionalData.getAppVersion()));
        Calendar calendar = new GregorianCalendar();

        // Each of the following headers is added only when its value is non-null, so missing
        // config data omits the header instead of sending "null".
        if (networkRequestAdditionalData.getOpCo() != null) {
            e.addRequestHeader(HEADER_XSMHSCOUNTRYCODE, networkRequestAdditionalData.getOpCo());
        }

        if (networkRequestAdditionalData.getApiLevel() != null) {
            e.addRequestHeader(HEADER_XSMHSMCC, networkRequestAdditionalData.getApiLevel());
        }

        if (networkRequestAdditionalData.getOsVersionCode() != null) {
            e.addRequestHeader(HEADER_XSMHSMNC, networkRequestAdditionalData.getOsVersionCode());
        }

        // Uses the uuid from the last setSecLibData call, not a fresh cookie read.
        if (uuid != null) {
            e.addRequestHeader(HEADER_XSMHSUUID, uuid);
        }
    }

    /**
     * Copies each map entry as an Event attribute; HashMap iteration gives no fixed order.
     */
    private static void setPayloadMap(Event e, Map<String, String> payload) {
        Iterator it = payload.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            e.addAttribute((String) pairs.getKey(), (String) pairs.getValue());
        }
    }

    /**
     * Builds one line per attribute and re-formats the region from the current config, so the log
     * shows the config at send time rather than what setSecLibData last pushed.
     */
    private static void printLog(Event e) {
        String payload = "";
        for (Map.Entry<String, String> entry : e.getAttributes().entrySet()) {
            payload += String.format("\n%s: %s", entry.getKey(), entry.getValue());
        }

        Logger.info("SecLib.setUser type: %s, value: %s", HEADER_VALUE_XVFTRACESUBJECTID_TYPE, uuid);
        Logger.info("SecLib.setRegion %s", String.format(Locale.US, HEADER_VALUE_XVFTRACESUBJECTREGION, networkRequestAdditionalData.getOpCo(), networkRequestAdditionalData.getApiLevel(), networkRequestAdditionalData.getOsVersionCode()));
        Logger.info("SecLib.logEvent %s", payload);
    }
}
