package com.ixvoza.smhs;

import android.app.AlarmManager;

/**
 * Mutable process-wide settings shared by static access; values reset on each process start.
 */
public class Config {

    public static String apiBaseUrl = "http://portal.example/ssp/api";
    public static String setupApiBaseUrl = "http://setup.portal.example/ssp/api";
    public static String secureApiBaseUrl = "https://portal.example/ssp/api";

    public static final String reservedFirst = null;
    public static final String reservedSecond = null;

    public static String deviceId = null;
    public static String bearerType = null;
    public static String beVersion = "1.0";

    public static boolean debugEnabled = false;

    public static boolean releaseBuild = false;

    public static boolean testMode = false;

    public static boolean offlineMode = false;

    public static String accountToken = null;
    public static String sessionToken = null;

    public static String pendingOperator = null;
    public static String lastOperatorCode = null;

    public static String cachedUserAgent = null;

    public static boolean firstRunDone = false;

    public static String lastError = null;

    public static Boolean cachedMasterFlag = null;

    public static String regionCode = null;

    public static String clientIdentifier = null;

    public static boolean updateRequired = false;

    /**
     * Two hours, using the AlarmManager interval constant.
     */
    public static long refreshIntervalMillis = AlarmManager.INTERVAL_HOUR * 2;

    public static String lastServerResponse = null;
}
