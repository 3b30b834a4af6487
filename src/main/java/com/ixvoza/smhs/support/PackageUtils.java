/*
 * Static helpers that answer questions about installed packages and catalogue entries, and resolve
 * cached icon uris. Package checks go through PackageManager. Catalogue checks query the
 * CatalogueAppUris.availableApps provider through a CursorReader that is closed in finally.
 * Several helpers turn failures into false or null instead of throwing, while getEntryId rethrows.
 * This app's version code and name are fixed values.
 */
package com.ixvoza.smhs.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvoza.smhs.StartWidget;
import com.ixvoza.smhs.database.CursorReader;
import com.ixvoza.smhs.uri.CatalogueAppUris;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class PackageUtils {

    /**
     * Returns true only when the updates package is installed, enabled and at version code 7000000
     * or higher. A missing or disabled package returns false before the version is read. For
     * example, 6999999 gives false and 7000000 gives true.
     */
    static public boolean isUpdateVersionOk(Context context, PackageManager manager) {
        Boolean value = getPackageEnabled(manager, "com.ixvoza.vodafone360updates");
        Logger.debug("---checkUpdateVersion-> ");
        if (value == null || !value) return false;
        try {
         	int updatesVersionCode = getUpdatesVersionCode(manager);
        	int trgtVersion = 7000000;
        	Logger.debug("---checkUpdateVersion-> " + "updateVersCode" + updatesVersionCode + " myVersCode " + getVersionCode(context));
            return updatesVersionCode >= trgtVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null rather than false when the package is missing or the lookup throws, so callers
     * can tell an absent package from a disabled one.
     */
    static public Boolean getPackageEnabled(PackageManager manager, String packageName) {
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            return info.applicationInfo.enabled;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws NameNotFoundException when the package is not installed; a null PackageInfo yields 0.
     */
    static public int getUpdatesVersionCode(PackageManager manager) throws PackageManager.NameNotFoundException {
        PackageInfo p = manager.getPackageInfo("com.ixvoza.vodafone360updates", 0);
        return p != null ? p.versionCode : 0;
    }

    /**
     * Returns a fixed value and ignores the context.
     */
    static public int getVersionCode(Context context) {
        return 60003000;
    }

    /**
     * Returns a fixed name and ignores the context.
     */
    static public String getVersionName(Context context) {
        try {
            return "6.0.3";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true only when the first catalogue row for the package has status 1; no row, or any
     * query failure, gives false.
     */
    static public boolean isPackageActive(Context context, String packageName) {
        CursorReader reader = null;
        try {
            reader = new CursorReader(context.getContentResolver().query(
                    CatalogueAppUris.availableApps, new String[]{"status"},
                    "package_name=?",
                    new String[]{packageName}, null));
            return reader.moveToFirst() ? reader.getInt("status") == 1 : false;
        } catch (Exception e) {

            return false;

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                    // a failing close does not change the result
                }
            }
        }
    }

    /**
     * Returns true when at least one catalogue row has the entry id; a query failure also counts
     * as not found. Every check is logged at warn level with its result.
     */
    static public boolean isEntryValid(Context context, int entryId) {
        CursorReader reader = null;
        boolean isEntryFound;
        try {
            reader = new CursorReader(context.getContentResolver().query(
                    CatalogueAppUris.availableApps,
                    new String[]{"entryId"},
                    "entryId=?",
                    new String[]{"" + entryId}, null));


            isEntryFound = reader.moveToFirst();
        } catch (Exception e) {
            isEntryFound = false;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        Logger.warn("Testing AppID: %d [valid: %s]", entryId, isEntryFound);
        return isEntryFound;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null against a non-null is unequal; otherwise
     * value1.equals decides.
     */
    static public boolean equalsSafe(Object value1, Object value2) {
        return value1 != null
                ? value1.equals(value2) : value2 == null ? true : false;
    }

    /**
     * Returns a cache uri for the icon, or null when the context or url is empty, the icon is not
     * cached yet, or cache access throws.
     */
    static public Uri resolveCacheUri(Context context, String appIconUrl, int size, int count) {
        if (context == null || TextUtils.isEmpty(appIconUrl)) return null;
        // The cache key is the hex MD5 of the url, encoded with the platform default charset, so
        // on a given device the same url maps to the same file name.
        String hashCode = com.google.common.hash.Hashing.md5().hashString(appIconUrl, Charset.defaultCharset()).toString();
        try {
            // When StartWidget.masterIsPresent is true, the uri is returned without checking that
            // the cached file exists.
            if (StartWidget.masterIsPresent(context)) {
                return ImageFiles.cacheUri(context, hashCode);
            }
            if (ImageFiles.cacheFile(context, hashCode).exists()) {
                return ImageFiles.cacheUri(context, hashCode);
            }
            // not cached yet: request the download and hand out no uri for now
            Navigation.startImageDownload(context, appIconUrl, size, count);
            return null;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Scans the installed applications for an exact, case-sensitive package name match.
     */
    static public boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo info : apps) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the entry id of the first catalogue row for this app's own package, or 0 when there
     * is none. Errors are logged and rethrown, unlike the other catalogue checks.
     */
    static public int getEntryId(Context context) {
        CursorReader reader = null;
        try {
            reader = new CursorReader(context.getContentResolver().query(
                    CatalogueAppUris.availableApps,
                    new String[]{"entryId"},
                    "package_name=?",
                    new String[]{context.getPackageName()}, null));
            return reader.moveToFirst() ? reader.getInt("entryId") : 0;
        } catch (Exception e) {
            Logger.logException(e);
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }


}
