/*
 * Static helpers that read connectivity, SIM, roaming and settings state from the
 * ConnectivityManager, TelephonyManager and system settings of a Context, and that route work onto
 * mobile data. validateNetworkConnection chains the checks in a fixed order and reports one
 * integer state to a NetworkStateListener. requestMobileDataNetwork runs a NetworkChangeCallback
 * over cellular while Wi-Fi is connected. It either registers a DefaultNetworkCallback and starts
 * a TimeoutTask sharing one availability flag, or runs the callback at once when no request is
 * needed. The callback it returns can be handed to resetNetworkToDefault to unbind the process and
 * unregister.
 */
package com.ixvoza.vodafone360updates.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.ixvoza.vodafone360updates.utils.connectivity.NetworkStateListener;
import com.ixvoza.vodafone360updates.utils.AppLog;

/**
 * NetworkUtils are a class to help us know when the device is connected
 */
public final class NetworkUtils {
    /**
     * Checks if there is a connection available. It checks:
     * <ul>
     *     <li>SIM card availability</li>
     *     <li>Network connectivity</li>
     * </ul>
     * @param appContext the application context
     * @return whether the mobile device is connected
     */
    public static boolean isNetworkConnected(Context appContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // The SIM check comes first, so without a usable SIM the result is false even with Wi-Fi
        // connected; a null active network also gives false.
        boolean isSimAvailable = isSimAvailable(appContext);
        boolean isAvailable = isSimAvailable && activeNetwork != null && activeNetwork.isAvailable();
        boolean isConnected = isAvailable && activeNetwork.isConnected();

        return isConnected;
    }

    public static boolean isWifiConnected(Context appContext) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Logged before the check; with no active network a placeholder text is logged instead.
        AppLog.log("NetworkUtils: Current APN name: " +
                (activeNetwork != null ? activeNetwork.getExtraInfo() : "activeNetwork is null"));

        // True only when the active network is of Wi-Fi type and is both available and connected.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }

    public static String getNetworkTypeName(Context appContext) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Wi-Fi is reported as WIFI, and any other active network by its subtype name (for example
        // LTE for a mobile network). No active network gives UNKNOWN.
        return activeNetwork != null
                ? activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" :
                activeNetwork.getSubtypeName() : "UNKNOWN";
    }

    public static boolean isWifiActive(Context appContext) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Unlike isWifiConnected, this checks only the type of the active network, not whether it
        // is available or connected.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @param appContext
     * @return if Network is Roaming and the data roaming is not enabled
     */
    public static boolean isRoamingBlocked(Application appContext) {
        boolean isDataRoamEnabled = isDataRoamingEnabled(appContext);
        return isNetworkRoaming2(appContext) && !isDataRoamEnabled;
    }

    /**
     * @param appContext
     * @return return true if the Network is in Roaming
     */
    public static boolean isNetworkRoaming2(Context appContext) {
        return ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE))
                .isNetworkRoaming();
    }

    /**
     * @param appContext
     * @return if Data Roaming is enabled on Settings
     */
    public static boolean isDataRoamingEnabled(Context appContext) {
        // Below API 17 the value is read from Settings.Secure, and from API 17 on from
        // Settings.Global; a missing value counts as 0, so data roaming is reported off.
        if (Build.VERSION.SDK_INT < 17) {
            return Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.DATA_ROAMING, 0) == 1;
        } else if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
        } else {
            return false;
        }
    }

    public static boolean isSimAvailable(Context appContext) {
        // In a build for which Helper.isSmhsBuild is true, a SIM counts as present whenever getMcc
        // finds a SIM operator code; the permission and SIM state checks below are not applied.
        if (Helper.isSmhsBuild()) {
            return getMcc(appContext) != null;
        } else {
            // Returning here keeps getSubscriberId from being called without the phone-state
            // permission it needs.
            if (!hasPhoneStatePermission(appContext)) {
                return false;
            }
            TelephonyManager telMgr = getTelephonyManager(appContext);
            String imsi = telMgr.getSubscriberId();
            int simState = telMgr.getSimState();
            AppLog.log("NetworkUtils: SIM card availability. imsi => " + imsi + ", sim state => " + simState);
            // Both a READY SIM state and a non-empty subscriber id are required; for example,
            // state READY with a null id still gives false.
            return simState == TelephonyManager.SIM_STATE_READY && !(imsi == null || imsi.length() == 0);
        }
    }

    public static void validateNetworkConnection(Application appContext, NetworkStateListener listener) {
        AppLog.log("NetworkUtils: Validating network connection.");
        TelephonyManager telephonyManager =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Checks run in this order and the first match decides the state passed to the listener.
        // No SIM gives 4, and connected Wi-Fi or any available active network gives 1. Mobile data
        // off gives 2, blocked roaming gives 3, and every remaining case gives 2.
        if (!isSimAvailable(appContext)) {
            AppLog.log("NetworkUtils: SIM card is not available.");
            listener.onNetworkState(4);
        } else if (isWifiConnected(appContext)) {
            AppLog.log("NetworkUtils: Active connection is WIFI.");
            listener.onNetworkState(1);
        } else if (isIpTrafficAvailable(appContext)) {
            AppLog.log("NetworkUtils: Ip Traffic is available.");
            listener.onNetworkState(1);
        } else if (!isMobileDataEnabled(appContext)) {
            AppLog.log("NetworkUtils: Mobile data isn't enabled.");
            listener.onNetworkState(2);
        } else if (isRoamingBlocked(appContext)) {
            AppLog.log("NetworkUtils: Roaming is active and blocked by the device.");
            listener.onNetworkState(3);
        } else {
            // An unknown network type only adds a log line before the state is reported.
            boolean networkIsAvailable = telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN;
            if (!networkIsAvailable) {
                AppLog.log("NetworkUtils: Unknown cellular network type, probably there's no network signal.");
                listener.onNetworkState(2);
            } else {
                listener.onNetworkState(2);
            }
        }
    }

    /**
     * Returns the mcc of the SIM operator
     *
     * @param appContext
     * @return the mcc of the SIM operator, or null if unavailable
     */
    public static String getMcc(Context appContext) {
        TelephonyManager telephonyManager = getTelephonyManager(appContext);
        String simOperator = telephonyManager.getSimOperator();
        String mcc = null;
        // The SIM operator string is the MCC followed by the MNC, and its first three characters
        // are taken, so 12345 gives 123. A null or empty operator returns null.
        if (simOperator != null && simOperator.length() != 0) {
            mcc = telephonyManager.getSimOperator().substring(0, 3);
        } else {
            AppLog.log("NetworkUtils: Unable to get MCC. sim operator is => " + simOperator);
        }
        return mcc;
    }

    /**
     * Returns the mnc of the SIM operator
     *
     * @param appContext
     * @return the mnc of the SIM operator, or null if unavailable
     */
    public static String getMnc(Context appContext) {
        TelephonyManager telephonyManager = getTelephonyManager(appContext);
        String simOperator = telephonyManager.getSimOperator();
        String mnc = null;
        if (simOperator != null && simOperator.length() != 0) {
            // Everything after the three-digit MCC is the MNC, so 12345 gives 45 and 123456 gives
            // 456.
            mnc = telephonyManager.getSimOperator().substring(3);
        } else {
            AppLog.log("NetworkUtils: Unable to get MNC. sim operator is => " + simOperator);
        }
        return mnc;
    }

    /**
     * Return the user local country Iso - 2
     *
     * @param appContext
     * @return simCountry iso
     */
    public static String getSimCountryIso2(Context appContext) {
        return getTelephonyManager(appContext).getSimCountryIso();
    }

    private static TelephonyManager getTelephonyManager(Context appContext) {
        return (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns the device Imei if available or null otherwise
     *
     * @param appContext
     * @return the device Imei, or null
     */
    public static String getImei(Context appContext) {
        // Stays null when the phone-state permission is missing or the device id is null or empty.
        String imei = null;
        if (hasPhoneStatePermission(appContext)) {
            TelephonyManager manager = getTelephonyManager(appContext);
            String deviceId = manager.getDeviceId();
            if (deviceId != null && deviceId.length() != 0) {
                imei = deviceId;
            } else {
                AppLog.log("NetworkUtils: Unable to get IMEI. imei returned is => " + deviceId);
            }
        }
        return imei;
    }

    public static String getSimCountryIsoFrom(TelephonyManager provider) {
        return provider.getSimCountryIso();
    }

    public static boolean isIpTrafficAvailable(Context appContext) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isAvailable();
    }

    public static boolean isMobileDataEnabled(Context appContext) {
        boolean isMobileDataEnabled = false;
        if (Build.VERSION.SDK_INT < 17) {
            // API 16 and below read the mobile_data value from Settings.Secure, and API 17 to 20
            // from Settings.Global. Both default to 1, so a missing value counts as enabled.
            int dataState = Settings.Secure.getInt(appContext.getContentResolver(), "mobile_data", 1);
            isMobileDataEnabled = dataState == 1;
        } else if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT <= 20) {
            int dataState = Settings.Global.getInt(appContext.getContentResolver(), "mobile_data", 1);
            isMobileDataEnabled = dataState == 1;
        } else if (Build.VERSION.SDK_INT > 20) {
            // From API 21 getDataEnabled is called by reflection on the TelephonyManager's runtime
            // class. Any failure, such as the method not being declared on that exact class
            // (getDeclaredMethod ignores inherited methods), is logged and leaves the result
            // false.
            try {
                TelephonyManager telephonyManager = getTelephonyManager(appContext);
                Class telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
                java.lang.reflect.Method getDataStateMethod =
                        telephonyManagerClass.getDeclaredMethod("getDataEnabled");
                isMobileDataEnabled = (Boolean) getDataStateMethod.invoke(telephonyManager);
            } catch (Exception e) {
                AppLog.log("Error retrieving data state.");
                AppLog.log(e);
            }
        }
        return isMobileDataEnabled;
    }

    public static boolean isAirplaneModeOn(Context appContext) {
        boolean isAirplaneModeOn = false;
        // Airplane mode is read from Settings.Global from API 17 and from Settings.System before
        // it; a missing value counts as off.
        if (Build.VERSION.SDK_INT >= 17) {
            isAirplaneModeOn = Settings.Global.getInt(appContext.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        } else {
            isAirplaneModeOn = Settings.System.getInt(appContext.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        }

        return isAirplaneModeOn;
    }

    public static String getSubscriberId(Context appContext) {
        String subscriberId = null;
        // Null unless the permission is granted and isSimAvailable passes, which outside Smhs
        // builds also requires a READY SIM and a non-empty subscriber id.
        if (NetworkUtils.hasPhoneStatePermission(appContext)) {
            TelephonyManager tMgr = getTelephonyManager(appContext);
            if (NetworkUtils.isSimAvailable(appContext)) {
                subscriberId = tMgr.getSubscriberId();
            }
        }
        return subscriberId;
    }

    /**
     * checkCallingOrSelfPermission also accepts a permission held by an app calling into this
     * process over IPC, not only one held by this app.
     */
    private static boolean hasPhoneStatePermission(Context appContext) {
        // READ_PRIVILEGED_PHONE_STATE is accepted in place of READ_PHONE_STATE
        return appContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                || appContext.checkCallingOrSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    public static ConnectivityManager.NetworkCallback requestMobileDataNetwork(Context appContext, final int timeoutMillis,
                                                                               final Handler handler, final NetworkChangeCallback callback,
                                                                               boolean fallbackOnFailure) {
        AppLog.log("NetworkUtils: preferablyExecuteOnMobileData.");

        boolean isMobileDataEnabled = NetworkUtils.isMobileDataEnabled(appContext);
        boolean isWifiActive = NetworkUtils.isWifiConnected(appContext);

        ConnectivityManager.NetworkCallback connectivityCallback = null;
        // A cellular request is made only when Wi-Fi is connected and mobile data is enabled.
        // Otherwise the else branch runs the callback directly on the calling thread and returns
        // null.
        if (isWifiActive && isMobileDataEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A one-element array lets DefaultNetworkCallback and TimeoutTask share one
                // mutable flag, which decides whether the callback runs from onAvailable or after
                // the timeout.
                final boolean[] available = {false};
                final ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // The request asks for a cellular transport with internet capability, so Wi-Fi
                // networks never satisfy it.
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                connectivityCallback = new DefaultNetworkCallback(connectivityManager, available, handler, callback);
                try {
                    // If requestNetwork throws, no timeout thread is started and null is returned;
                    // with fallbackOnFailure false, the callback's onExecute still runs on the
                    // current channel.
                    connectivityManager.requestNetwork(builder.build(), connectivityCallback);
                } catch (Exception e) {
                    AppLog.log("Error requesting network to mobile data. Probably this is 6.0.0 that has a bug that was only solved in 6.0.1. Continue with normal channel anyway? " + !fallbackOnFailure);
                    if (!fallbackOnFailure) {
                        callback.onExecute();
                    }
                    return null;
                }

                // Started only after a successful registration; it sleeps timeoutMillis and then
                // unregisters the request if no network became available.
                new Thread(new TimeoutTask(timeoutMillis, available, connectivityManager, connectivityCallback, fallbackOnFailure, handler, callback)).start();
            } else {
                // Below API 21 there is no per-network request, so fallbackOnFailure alone decides
                // whether onExecute runs on the active network; the result stays null.
                AppLog.log("NetworkUtils: Multi-network is not available in versions below LOLLIPOP. Use current active chanel? " + !fallbackOnFailure);
                if (!fallbackOnFailure) {
                    callback.onExecute();
                }
            }
        } else {
            AppLog.log("NetworkUtils: No need to request network. Wifi? " +
                    isWifiActive + " Mobile data? " + isMobileDataEnabled);
            // onExecute is wrapped so that an exception is logged and onFinishedExecuting is still
            // called.
            try {
                callback.onExecute();
            } catch (Exception e) {
                AppLog.log("NetworkUtils: There was an error executing the callback");
                AppLog.log(e);
            }
            AppLog.log("NetworkUtils: Executing onFinishedExecuting");
            callback.onFinishedExecuting();
        }
        // Non-null only when a request was registered; pass it to resetNetworkToDefault to undo
        // the binding and the registration.
        return connectivityCallback;
    }

    public static void resetNetworkToDefault(Context appContext, ConnectivityManager.NetworkCallback callback) {
        // A null callback, as returned when no request was made, or an API below 21 leaves
        // everything unchanged apart from a log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                callback != null) {
            AppLog.log("NetworkUtils: reset network to default channels.");
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                AppLog.log("NetworkUtils: Lollipop setting network back to default.");
                ConnectivityManager.setProcessDefaultNetwork(null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppLog.log("NetworkUtils: Marshmallow or greater setting network back to default.");
                connectivityManager.bindProcessToNetwork(null);
            }
            // Unregistering after clearing the binding releases the cellular request, so the
            // system can tear that network down.
            connectivityManager.unregisterNetworkCallback(callback);
        } else {
            AppLog.log("NetworkUtils: no need to reset network to default");
        }
    }
}
