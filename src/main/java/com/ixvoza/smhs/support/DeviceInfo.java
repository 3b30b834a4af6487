package com.ixvoza.smhs.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvoza.smhs.Config;

import java.util.Locale;
import java.util.UUID;

/**
 * Device, SIM and network facts the widget reads. The debug config file can override the user
 * agent ("useragent"), the TAC ("tac"), the roaming state ("roaming") and the MCC ("mcc").
 */
public class DeviceInfo {

    /** Kept from the last getDeviceId(Context) call, for callers without a context. */
    private static String deviceId = null;

    /** One id per process run. */
    private static final String sessionId = UUID.randomUUID().toString();

    private DeviceInfo() {
    }

    /**
     * @return the Wi-Fi state: CONNECTED when a Wi-Fi network carries the traffic, ENABLED when
     *         Wi-Fi is on but not connected, CHANGING while it switches, DISABLED otherwise
     */
    public static ConnectionState getConnectionState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectionState.CONNECTED;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int state = wifi == null ? WifiManager.WIFI_STATE_UNKNOWN : wifi.getWifiState();
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLED:
                return ConnectionState.ENABLED;
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLING:
                return ConnectionState.CHANGING;
            default:
                return ConnectionState.DISABLED;
        }
    }

    /**
     * @return the ConnectivityManager type of the active network, or -1 when there is none
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /**
     * @return the active network's type name for Wi-Fi and its subtype name otherwise (e.g. "WIFI",
     *         "LTE"), or "NONE"
     */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "NONE";
        }
        String name = info.getType() == ConnectivityManager.TYPE_WIFI ? info.getTypeName() : info.getSubtypeName();
        return TextUtils.isEmpty(name) ? info.getTypeName() : name;
    }

    /**
     * @return "wifi", "mobile" or "none", after the active network
     */
    public static String getBearer(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * @return true when the network's country differs from the SIM's; "roaming" in the debug
     *         config decides instead when set
     */
    public static boolean isInternationalRoaming(Context context) {
        if (Config.roaming != null) {
            return Config.roaming;
        }
        TelephonyManager tm = getTelephony(context);
        if (tm == null || !tm.isNetworkRoaming()) {
            return false;
        }
        String simCountry = tm.getSimCountryIso();
        String networkCountry = tm.getNetworkCountryIso();
        return TextUtils.isEmpty(simCountry) || TextUtils.isEmpty(networkCountry)
                || !simCountry.equalsIgnoreCase(networkCountry);
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = getTelephony(context);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isSimInserted(Context context) {
        TelephonyManager tm = getTelephony(context);
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public static boolean hasSimCard(Context context) {
        return isSimInserted(context);
    }

    /**
     * @return the subscriber id, or null when it cannot be read
     */
    public static String getImsi(Context context) {
        TelephonyManager tm = getTelephony(context);
        try {
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @return the first eight digits of the IMEI, or the "tac" of the debug config when set
     */
    public static String getTac(Context context) {
        if (Config.tac != null) {
            return Config.tac;
        }
        TelephonyManager tm = getTelephony(context);
        String imei;
        try {
            imei = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            return null;
        }
        return imei.length() >= 8 ? imei.substring(0, 8) : imei;
    }

    /**
     * @return the SIM's mobile country code ("mcc" of the debug config when set)
     * @throws NumberFormatException or IndexOutOfBoundsException when no SIM operator is known
     */
    public static int getApiLevel(Context context) {
        if (Config.mcc != null) {
            return Integer.parseInt(Config.mcc.trim());
        }
        return Integer.parseInt(getSimOperator(context).substring(0, 3));
    }

    /**
     * @return the SIM's mobile network code
     * @throws NumberFormatException or IndexOutOfBoundsException when no SIM operator is known
     */
    public static int getOsVersionCode(Context context) {
        return Integer.parseInt(getSimOperator(context).substring(3));
    }

    /**
     * @return the Android id of this device; it is kept for {@link #getDeviceId()}
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            deviceId = id;
        }
        return deviceId;
    }

    /**
     * @return the id of the last {@link #getDeviceId(Context)} call, or null before the first
     */
    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSessionId(Context context) {
        return sessionId;
    }

    /**
     * @return "useragent" of the debug config when set, else "SMHS/version (Linux; Android release;
     *         model Build/id)"
     */
    public static String getUserAgent(Context context) {
        if (Config.userAgent != null) {
            return Config.userAgent;
        }
        return String.format(Locale.US, "SMHS/%s (Linux; Android %s; %s Build/%s)",
                PackageUtils.getVersionName(context), Build.VERSION.RELEASE, Build.MODEL, Build.ID);
    }

    /**
     * The debug config file is read on every build but the plain "user" builds of devices.
     */
    public static boolean isDebugAllowed() {
        return !"user".equals(Build.TYPE);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String getSimOperator(Context context) {
        TelephonyManager tm = getTelephony(context);
        return tm == null ? "" : tm.getSimOperator();
    }
}
