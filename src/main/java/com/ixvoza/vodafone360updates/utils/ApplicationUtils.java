/*
 * Helpers for comparing and formatting dotted version strings, querying the package manager about
 * other packages, parsing hex color strings and building intents for a store details page and the
 * app settings screen. Version comparison runs both sides through formatVersionPadded, which
 * strips letters, underscores and hyphens and pads each of the first three parts to width three,
 * so a plain string comparison follows numeric order. getVersionName builds on getPackageInfo3,
 * which checks isInstalled first, and then formats the name with formatVersion. No state is kept
 * besides the compiled pattern.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.regex.Pattern;

/**
 * Generic utility class.
 */
public class ApplicationUtils {
    /**
     * Matches single ASCII letters, underscores and hyphens; stripNonVersionChars removes every
     * match, so "2.1.0-rc" becomes "2.1.0".
     */
    private static final Pattern versionCharPattern = Pattern.compile("[a-zA-Z_\\-]");

    /**
     * Returns negative, zero or positive like compareTo. Empty strings count as null, and null
     * sorts before any real version. Example: "1.10" pads to "  1. 10.  0" and "1.9" to "  1.  9.
     * 0"; at the second part '1' beats the space, so the result is positive. Padding keeps numeric
     * order only for parts of up to three characters.
     */
    public static int compareVersions(String firstVersion, String secondVersion) {

        if ((firstVersion != null) && firstVersion.length() == 0) {
            firstVersion = null;
        }

        if ((secondVersion != null) && secondVersion.length() == 0) {
            secondVersion = null;
        }

        Logger.log("ApplicationUtils: Compare version: " + firstVersion + " with version: "
                + secondVersion);

        firstVersion = formatVersionPadded(firstVersion);
        secondVersion = formatVersionPadded(secondVersion);

        Logger.log("ApplicationUtils: Compare (after formatting) version: " + firstVersion
                + " with version: " + secondVersion);

        if ((firstVersion == null) && (secondVersion == null)) {
            return 0;
        } else if (firstVersion == null) {
            return -1;
        } else if (secondVersion == null) {
            return 1;
        }

        // otherwise return normal compare result
        return firstVersion.compareTo(secondVersion);
    }

    public static String formatVersionPadded(String v) {
        return formatWith(v, "%3s.%3s.%3s");
    }

    public static String formatVersion(String v) {
        return formatWith(v, "%s.%s.%s");
    }

    /**
     * Splits the stripped string on dots and fills missing parts with "0", so "5" becomes "5.0.0";
     * parts after the third are dropped. Null in gives null out.
     */
    private static String formatWith(String v, String format) {
        String result;
        if (v == null) {
            result = null;
        } else {
            String[] parts = stripNonVersionChars(v).split("\\.");
            result = String.format(format,
                    parts.length > 0 ? parts[0] : "0",
                    parts.length > 1 ? parts[1] : "0",
                    parts.length > 2 ? parts[2] : "0"
            );
        }
        return result;
    }

    private static String stripNonVersionChars(String v) {
        return versionCharPattern.matcher(v).replaceAll("");
    }


    public static Intent buildMarketIntent(String appPackage) {
        // Only builds the intent; the caller must start it, and a store app that handles the
        // market scheme shows the details page for appPackage.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
    }


    /**
     * Checks if application is installed in the device.
     * 
     * @param app application to check
     * @param appPackage application package
     * @return true if application is installed in the device, false otherwise.
     */
    public static boolean isInstalled(Application app, String appPackage) {
        try {
            // Flags 0 request no extra data; only the thrown NameNotFoundException signals
            // absence.
            app.getPackageManager().getApplicationInfo(appPackage, 0);
            Logger.log("ApplicationUtils: Application [" + appPackage + "] is installed. ");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("ApplicationUtils: Application [" + appPackage
                    + "] not installed in the device. ");
            return false;
        }
    }

    public static boolean isDisabled(Context context, String appPackage) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(appPackage, 0);
            return !info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("ApplicationUtils: Application [" + appPackage
                    + "] not found in the device. ");
        }
        // A package that is not found falls through to false, so an absent app is never reported
        // as disabled.
        return false;
    }

    /**
     * Gets application package info
     * 
     * @param app application to use for getting package info
     * @param appPackage application package
     * @return PackageInfo object.
     */
    public static PackageInfo getPackageInfo3(Application app, String appPackage) {
        PackageInfo pInfo = null;
        if (! isInstalled(app, appPackage)) {
            Logger.log("ApplicationUtils: Unable to get package info. Application [" + appPackage + "] is not installed.");
            return null;
        }

        // The installed check already ran, but this catch still covers a package removed between
        // the two lookups, leaving the result null.
        try {
            pInfo = app.getPackageManager().getPackageInfo(appPackage, 0);
            Logger.log("ApplicationUtils: Application [" + appPackage
                    + "] is available. Retrieved package info.");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("ApplicationUtils: Unable to get package info. Application ["
                    + appPackage + "] not found in the device. ");
        }

        return pInfo;
    }

    /**
     * Gets application version name
     * 
     * @param app application to use for getting version name
     * @return String object containing version name or default version name if the application is not found in the device.
     */
    public static String getVersionName(Application app, String appPackage, String defVersion) {
        PackageInfo pInfo = getPackageInfo3(app, appPackage);
        // A null versionName on the found package yields null here, not defVersion.
        return (pInfo != null ? formatVersion(pInfo.versionName) : defVersion);
    }

    public static String nullToEmpty(String source) {
        return defaultIfNull(source, "");
    }

    /**
     * Returns the first argument when it is non-null, otherwise the second.
     */
    private static String defaultIfNull(String defaultStringIfNull, String string) {
        if (defaultStringIfNull != null) {
            return defaultStringIfNull;
        }
        return string;
    }

    /**
     * Accepts "#RRGGBB" or "#AARRGGBB"; a string not starting with '#' or of another length throws
     * IllegalArgumentException, non-hex digits throw NumberFormatException, and an empty string
     * fails at charAt. Example: "#336699" parses to 0x336699 and gets alpha 0xFF, giving
     * 0xFF336699 as a negative int.
     */
    public static final int parseColor(String colorString) {
        if (colorString.charAt(0) == '#') {
            long color = Long.parseLong(colorString.substring(1), 16);
            if (colorString.length() == 7) {
                // Set the alpha value
                color |= 0x00000000ff000000;
            } else if (colorString.length() != 9) {
                throw new IllegalArgumentException("Unknown color");
            }
            return (int)color;
        }
        throw new IllegalArgumentException("Wrong format");
    }

    public static void openAppSettings(Context context, String appToUpdate) {
        Intent configIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + appToUpdate));
        configIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-activity context start the settings screen; any failure to start it
        // is logged and swallowed.
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(configIntent);
        } catch (Exception e) {
            Logger.log("ApplicationUtils: Failed to open Settings screen for disabled app: " + appToUpdate);
        }
    }
}
