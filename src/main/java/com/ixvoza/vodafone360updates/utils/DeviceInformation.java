/*
 * Collects a snapshot of device properties once, in the constructor, from Build constants, the
 * default locale, the kernel version system property, Settings.Secure, the connectivity service
 * and NetworkUtils, then fills network, own-version and baseband fields through helper reads that
 * log and swallow their failures. Getters turn null strings into empty strings through
 * ApplicationUtils.nullToEmpty and booleans into "1" or "0", which DeviceXmlWriter writes as
 * detail elements; identifier getters return raw values that can be null. computeHash folds a
 * subset of the fields into one long that DeviceXmlWriter compares with a stored value to decide
 * whether details changed.
 */
package com.ixvoza.vodafone360updates.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * This class contains all the relevant information about the device we are
 * running on.
 */
public class DeviceInformation {
    /** Current device language */
    public String language;

    /** Manufacturer */
    public String manufacturer;

    /** Device Model */
    public String model;

    /** Platform - Android */
    public String platform;

    /** OS version */
    public String platformVersion;

    /**
     * Current network connection type
     */
    public String connectionType;

    /** Device Roaming flag */
    public boolean roamingFlag;

    /** Device data flag */
    public boolean dataFlag;

    /** VF360 updates version */
    private String updatesVersion;

    /**
     * Stays null on releases starting 1.0, 1.1 or 1.5, is empty below Froyo, and otherwise holds
     * the radio version unless it is missing or Build.UNKNOWN.
     */
    private String basebandVersion;

    private String kernelVersion;

    private String buildNumber;

    /**
     * Taken from NetworkUtils.getImei; getDeviceSignatureShort returns its first eight characters.
     */
    private String deviceSignature;
    /**
     * deviceSerial, deviceKey and deviceToken are each filled from a separate
     * NetworkUtils.getSubscriberId call.
     */
    private String deviceSerial;
    private String deviceKey;
    private String deviceToken;
    private String androidId;

    /** Shows state of updates application: can be vanilla or embedded. */
    private String updatesClientType;

    public DeviceInformation(Application app) {
        Logger.log("DeviceInformationUtils: Creating device info object");
        language = readLanguage(app);
        manufacturer = readManufacturer();
        model = android.os.Build.MODEL;
        platform = "Android";
        platformVersion = android.os.Build.VERSION.RELEASE;
        // The Application passed in must be a HugoApplication, otherwise this cast throws
        // ClassCastException.
        updatesClientType = ((HugoApplication) app).isSystemClient() ? "embedded" : "vanilla";
        // These defaults remain when no network is active, the own package is not found or the
        // baseband read fails, since the read methods below assign only on success.
        connectionType = null;
        roamingFlag = false;
        dataFlag = false;
        updatesVersion = null;
        basebandVersion = null;
        // On Android the "os.version" system property holds the kernel version string.
        kernelVersion = System.getProperty("os.version");
        buildNumber = android.os.Build.DISPLAY;

        deviceSignature = NetworkUtils.getImei(app);
        deviceSerial = NetworkUtils.getSubscriberId(app);
        deviceKey = NetworkUtils.getSubscriberId(app);
        deviceToken = NetworkUtils.getSubscriberId(app);
        androidId = Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        readNetworkInfo(app);

        readUpdatesVersion(app);

        initRadioVersion();

        Logger.log("DeviceInformationUtils: Language(" + language + ") Manufacturer(" + manufacturer + ") Model("
                + model + ") Platform(" + platform + ") Platform_Version(" + platformVersion + ") Connection_type("
                + connectionType + ") Roaming_Flag(" + roamingFlag + ") Data_Flag(" + dataFlag + ")Updates Version("
                + updatesVersion + ") Updates System Installed(" + updatesClientType + ")Baseband_Version(" + basebandVersion
                + ") Kernel_Version(" + kernelVersion + ") Build_Number(" + buildNumber + ")");
    }

    @SuppressLint("NewApi")
    private void initRadioVersion() {
        // Release names are matched by prefix and the branches are tried in order, so the first
        // match decides.
        if (android.os.Build.VERSION.RELEASE.startsWith("1.0") || android.os.Build.VERSION.RELEASE.startsWith("1.1")
                || android.os.Build.VERSION.RELEASE.startsWith("1.5")) {
            /* baseband version is not read on these releases */
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Null and empty both reach callers as an empty string through getBasebandVersion.
            basebandVersion = "";
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Between Froyo and ICS only the static RADIO field is read; from SDK 14 the
            // getRadioVersion() method is used, falling back to the field on failure.
            readRadioVersionField();
        } else { // 4.0 and higher, least SDK = 14
            readRadioVersionMethod();
        }
    }

    private void readRadioVersionMethod() {
        try {
            /* read by reflection */
            Method method = Build.class.getMethod("getRadioVersion");
            // Invoking with a null target and no arguments calls the static method; null or
            // Build.UNKNOWN leaves basebandVersion unchanged.
            String version = (String)method.invoke((Object[])null);

            if ((version != null) && !(version.equals(Build.UNKNOWN))) {
                basebandVersion = version;
            }
        } catch (IllegalArgumentException e) {
            // Every reflection failure takes the same route: log it, then try the RADIO field.
            Logger.log("DeviceInformationUtils: Failed to call 'getRadioVersion' by reflection (" + e
                    + "). Trying lower version");
            Logger.log(e);

            /* try to read the old way */
            readRadioVersionField();
        } catch (IllegalAccessException e) {
            Logger.log("DeviceInformationUtils: Failed to call 'getRadioVersion' by reflection (" + e
                    + "). Trying lower version");
            Logger.log(e);

            /* try to read the old way */
            readRadioVersionField();
        } catch (InvocationTargetException e) {
            Logger.log("DeviceInformationUtils: Failed to call 'getRadioVersion' by reflection (" + e
                    + "). Trying lower version");
            Logger.log(e);

            /* try to read the old way */
            readRadioVersionField();
        } catch (SecurityException e) {
            Logger.log("DeviceInformationUtils: Failed to call 'getRadioVersion' by reflection (" + e
                    + "). Trying lower version");
            Logger.log(e);

            /* try to read the old way */
            readRadioVersionField();
        } catch (NoSuchMethodException e) {
            Logger.log("DeviceInformationUtils: Failed to call 'getRadioVersion' by reflection (" + e
                    + "). Trying lower version");
            Logger.log(e);

            /* try to read the old way */
            readRadioVersionField();
        }
    }

    private void readRadioVersionField() {
        try {
            /* read the RADIO field by reflection */
            Field versionField = Build.class.getDeclaredField("RADIO");
            // A static field is read with a null instance.
            String version = (String)versionField.get(null);
            if ((version != null) && !(version.equals(Build.UNKNOWN))) {
                basebandVersion = version;
            }
        } catch (SecurityException e) {
            // Failures only log; basebandVersion keeps whatever it held before.
            Logger.log("DeviceInformationUtils: Failed to get field 'RADIO' by reflection (" + e
                    + "). Impossible to obtain baseband version");
            Logger.log(e);
        } catch (NoSuchFieldException e) {
            Logger.log("DeviceInformationUtils: Failed to get field 'RADIO' by reflection (" + e
                    + "). Impossible to obtain baseband version");
            Logger.log(e);
        } catch (IllegalArgumentException e) {
            Logger.log("DeviceInformationUtils: Failed to get field 'RADIO' by reflection (" + e
                    + "). Impossible to obtain baseband version");
            Logger.log(e);
        } catch (IllegalAccessException e) {
            Logger.log("DeviceInformationUtils: Failed to get field 'RADIO' by reflection (" + e
                    + "). Impossible to obtain baseband version");
            Logger.log(e);
        }
    }

    /**
     * Method used for updating updates version.
     * 
     * @param app
     */
    private void readUpdatesVersion(Application app) {
        try {
            Logger.log("DeviceInformationUtils: Updating updates version");
            // Looks up the fixed package name with flags 0; on failure updatesVersion stays null
            // and getUpdatesVersion returns empty.
            PackageInfo pi = app.getPackageManager().getPackageInfo("com.ixvoza.vodafone360updates", 0);

            updatesVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("DeviceInformationUtils: Name not found exception for updates");
            Logger.log(e);
        }
    }

    /**
     * Reads the basic network details when there is an active network.
     * 
     * @param app
     *            application context
     */
    private void readNetworkInfo(Application app) {
        ConnectivityManager connectivityManager = (ConnectivityManager)app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, in which case connection
        // type, roaming and data flags keep their constructor defaults.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            Logger.log("DeviceInformationUtils: Updating data flag, connection type and roaming flag");
            // Wi-Fi reports its type name, other networks their subtype name, such as "LTE" on a
            // mobile connection.
            boolean isNotWifi = activeNetwork.getType() != ConnectivityManager.TYPE_WIFI;
            if (isNotWifi) {
                connectionType = activeNetwork.getSubtypeName();
            } else {
                connectionType = activeNetwork.getTypeName();
            }
            boolean dataEnabled = NetworkUtils.isMobileDataEnabled(app);
            boolean roaming = NetworkUtils.isNetworkRoaming2(app);
            roamingFlag = roaming;
            dataFlag = dataEnabled;
        } else {
            Logger.log("DeviceInformationUtils: Unable to update data flag, connection type and roaming flag");

        }

    }

    /**
     * Reads the manufacturer name using Java reflection, and falls back to empty string.
     * 
     * @return manufacturer name
     */
    private String readManufacturer() {
        String result = "";
        try {
            // getField finds only public fields; the type check keeps result empty if MANUFACTURER
            // is not a String, while a null value is returned as null and getManufacturer maps it
            // to empty.
            Field field = Build.class.getField("MANUFACTURER");
            if (String.class.equals(field.getType())) {
                result = (String)field.get(null);
            }

        } catch (SecurityException e) {
            Logger.log("DeviceInformationUtils: Security exception while getting the field 'MANUFACTURER'");
            Logger.log(e);
        } catch (NoSuchFieldException e) {
            Logger.log("DeviceInformationUtils: No such field exception while getting the field 'MANUFACTURER'");
            Logger.log(e);
        } catch (IllegalArgumentException e) {
            Logger.log("DeviceInformationUtils: Illegal argument exception while getting the field 'MANUFACTURER'");
            Logger.log(e);
        } catch (IllegalAccessException e) {
            Logger.log("DeviceInformationUtils: Illegal access exception while getting the field 'MANUFACTURER'");
            Logger.log(e);
        }
        /*
         * Upon exception it returns empty string.
         */
        return result;
    }

    /**
     * Returns the language of the current locale.
     * 
     * @param app application reference
     * 
     * @return Returns the language of the current locale
     */
    private String readLanguage(Application app) {
        // Upper-casing with Locale.ENGLISH keeps the result independent of the device locale's
        // casing rules, so "en" always becomes "EN" even under Turkish rules for "i".
        String code = Locale.getDefault().getLanguage().toUpperCase(Locale.ENGLISH);
        Logger.log("DeviceInformationUtils: Device Language Code:" + code);
        return code;
    }

    /**
     * Computes the hash code for device details using the device details fields.
     * 
     * @return hash code for details
     */
    public long computeHash() {
        // Follows the usual 31-multiplier pattern in long arithmetic: null strings add 0 and
        // booleans add 1231 or 1237, the values Boolean.hashCode uses. Updates version, client
        // type, baseband, kernel and build number are left out, so a change to them alone keeps
        // the hash. Reordering the terms changes the hash for the same data, so every stored value
        // would look changed once; overflow wraps silently but stays deterministic.
        long result = 1;
        long prime = 31;
        result = prime * result + ((connectionType == null) ? 0 : connectionType.hashCode());
        result = prime * result + (dataFlag ? 1231 : 1237);
        result = prime * result + ((language == null) ? 0 : language.hashCode());
        result = prime * result + ((manufacturer == null) ? 0 : manufacturer.hashCode());
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        result = prime * result + ((platform == null) ? 0 : platform.hashCode());
        result = prime * result + ((platformVersion == null) ? 0 : platformVersion.hashCode());
        result = prime * result + (roamingFlag ? 1231 : 1237);
        Logger.log("DeviceInformationUtils: Hashcode value(" + result + ")");
        return result;
    }

    /**
     * Returns empty instead of null; DeviceXmlWriter skips empty values, so an absent property
     * produces no detail element.
     */
    public String getLanguage() {
        return ApplicationUtils.nullToEmpty(language);
    }

    public String getManufacturer() {
        return ApplicationUtils.nullToEmpty(manufacturer);
    }

    public String getModel() {
        return ApplicationUtils.nullToEmpty(model);
    }

    public String getPlatform() {
        return ApplicationUtils.nullToEmpty(platform);
    }

    public String getPlatformVersion() {
        return ApplicationUtils.nullToEmpty(platformVersion);
    }

    public String getConnectionType() {
        return ApplicationUtils.nullToEmpty(connectionType);
    }

    /**
     * Booleans are rendered as "1" or "0", so these details are always written when details are
     * written at all.
     */
    public String getRoamingFlag() {
        return roamingFlag ? "1" : "0";
    }

    public String getDataFlag() {
        return dataFlag ? "1" : "0";
    }

    public String getUpdatesVersion() {
        return ApplicationUtils.nullToEmpty(updatesVersion);
    }

    public String getUpdatesClientType() {
        return ApplicationUtils.nullToEmpty(updatesClientType);
    }

    public String getBasebandVersion() {
        return ApplicationUtils.nullToEmpty(basebandVersion);
    }

    public String getKernelVersion() {
        return ApplicationUtils.nullToEmpty(kernelVersion);
    }

    public String getBuildNumber() {
        return ApplicationUtils.nullToEmpty(buildNumber);
    }

    /**
     * Identifier getters return the raw value, which can be null.
     */
    public String getDeviceSignature() {
        return deviceSignature;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getAndroidId() {
        return androidId;
    }

    /**
     * Returns the first eight characters, or null when the signature is null or shorter than
     * eight.
     */
    public String getDeviceSignatureShort() {
        if ((deviceSignature != null) && (deviceSignature.length() >= 8)) {
            return deviceSignature.substring(0, 8);
        }
        return null;
    }
}
