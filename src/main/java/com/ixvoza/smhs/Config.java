/*
 * Holds process-wide settings as public static fields that other classes read and may overwrite at
 * runtime; only clientId and clientSecret are final, and several fields start as null until
 * something assigns them.
 */
package com.ixvoza.smhs;

import android.app.AlarmManager;

public class Config {

    public static String apiBaseUrl = "http://portal.example/ssp/api";
    public static String setupApiBaseUrl = "http://setup.portal.example/ssp/api";
    public static String secureApiBaseUrl = "https://portal.example/ssp/api";

    public static final String clientId = null;
    public static final String clientSecret = null;

    public static String apiUrl = null;
    public static String apiSecureUrl = null;
    /**
     * WidgetConstants reads this once, when that class is initialized, to build its content type
     * string, so later changes here do not reach that constant.
     */
    public static String beVersion = "1.0";

    public static boolean smapiTestServer = false;

    public static boolean logsEnabled = false;

    public static boolean smapiLogs = false;

    public static boolean dumpDb = false;

    public static String mcc = null;
    public static String webUrl = null;

    public static String userAgent = null;
    public static String tac = null;

    public static String msisdn = null;

    public static boolean noCache = false;

    public static String lastError = null;

    public static Boolean roaming = null;

    public static String updatesVersion = null;

    public static String marketPackage = null;

    public static boolean disableParallelRequests = false;

    /**
     * Two hours, derived from the platform's hourly alarm interval.
     */
    public static long refreshIntervalMillis = AlarmManager.INTERVAL_HOUR * 2;

    public static String polluxEnv = null;
}
