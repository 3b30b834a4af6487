/*
 * Collects facts about the client and the device from a single process-wide instance built around
 * the application context. Version data comes from the package manager, operator codes come from
 * NetworkUtils, and build fields come from Build. The start type and the certificate come from
 * BaseApplication, but only when the stored context is one.
 */
package com.ixvoza.vodafone360updates.communication.network.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.Locale;

/**
 * The facts about the client and the device that every catalogue server request carries in its
 * x-vf-start-* headers. Values that cannot be read are given as "".
 */
public class DeviceInfo {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DeviceInfo instance;

    private final Context context;

    private DeviceInfo(Context context) {
        // Prefers the application context, so the singleton holds no short-lived component such as
        // an Activity; it falls back to the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that two threads cannot each build an instance; only the first caller's
     * context is used, and later arguments are ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when this package cannot be looked up.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "preloaded" for a client installed with the system, "vanilla" otherwise.
     */
    public String getStartType() {
        // If the stored context is not a BaseApplication, the client counts as vanilla.
        return context instanceof BaseApplication && ((BaseApplication) context).isSystemClient() ? "preloaded" : "vanilla";
    }

    /**
     * The id of the certificate the client is signed with.
     */
    public String getCertificate() {
        // Gives "" when the stored context is not a BaseApplication.
        return context instanceof BaseApplication ? ((BaseApplication) context).getCertificateId() : "";
    }

    public String getAndroidId() {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String getMcc() {
        // Any runtime failure while reading the operator code is logged and turned into "" instead
        // of reaching the caller.
        try {
            return orEmpty(NetworkUtils.getMcc(context));
        } catch (RuntimeException e) {
            Logger.log("DeviceInfo: MCC not available: " + e);
            return "";
        }
    }

    public String getMnc() {
        try {
            return orEmpty(NetworkUtils.getMnc(context));
        } catch (RuntimeException e) {
            Logger.log("DeviceInfo: MNC not available: " + e);
            return "";
        }
    }

    public String getManufacturer() {
        return orEmpty(Build.MANUFACTURER);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsName() {
        return "android";
    }

    public String getOsVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    /**
     * "wifi", "mobile" or "none", after the active network.
     */
    public String getBearer() {
        return com.ixvoza.smhs.support.DeviceInfo.getBearer(context);
    }

    /**
     * The device locale, e.g. "en_GB".
     */
    public String getLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * Looks up this app's own package with no extra flags; null here becomes "" for the version
     * name and 0 for the version code.
     */
    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
