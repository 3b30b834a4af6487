/*
 * Builds the content URIs through which callers reach ContentTreeProvider and
 * LocalFileContentProvider. The authority is read from the provider entry in the manifest through
 * PackageManager, or replaced by a fixed authority when StartWidget.masterIsPresent reports true.
 * Both bases and the five table URIs are computed on first use and kept in static fields until
 * clearCache, so a change in that check takes effect only after clearCache is called. The path
 * segments equal those registered in ContentTreeProvider's matcher.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixvoza.smhs.StartWidget;

import java.util.Locale;

public class ProviderUris {

    private static String contentTreeAuthorityCache = null;
    private static String localFileAuthorityCache = null;

    private static Uri rawQueryUriCache = null;
    private static Uri varMapUriCache = null;
    private static Uri dboardUriCache = null;
    private static Uri profileUriCache = null;
    private static Uri globalDataUriCache = null;

    /**
     * Clears all seven caches, so the next call reads the manifest and the master check again.
     */
    public static void clearCache() {
        contentTreeAuthorityCache = null;
        localFileAuthorityCache = null;
        rawQueryUriCache = null;
        globalDataUriCache = null;
        varMapUriCache = null;
        dboardUriCache = null;
        profileUriCache = null;
    }

    public static String contentTreeAuthority(Context context) throws PackageManager.NameNotFoundException {
        ComponentName c = new ComponentName(context, ContentTreeProvider.class);
        // getProviderInfo throws NameNotFoundException when the provider is not declared;
        // contentTreeBase turns that into a RuntimeException.
        String name = context.getPackageManager().getProviderInfo(c, 0).authority;

        if (StartWidget.masterIsPresent(context)) {
            name = "com.ixvoza.vodafone360updates.provider";
        }

        return name;
    }

    private static String contentTreeBase(Context context) {
        if (contentTreeAuthorityCache == null) {
            try {
                contentTreeAuthorityCache = "content://" + contentTreeAuthority(context);
            } catch (Exception e) {
                // Any failure, not only a missing manifest entry, ends up with this message.
                throw new RuntimeException("Cannot find 'ContentTreeProvider' inside the Android Manifest");
            }
        }
        return contentTreeAuthorityCache;
    }

    public static String localFileAuthority(Context context) throws PackageManager.NameNotFoundException {
        ComponentName c = new ComponentName(context, LocalFileContentProvider.class);
        String name = context.getPackageManager().getProviderInfo(c, 0).authority;

        if (StartWidget.masterIsPresent(context)) {
            name = "com.ixvoza.vodafone360updates.provider.localfiles";
        }

        return name;
    }

    private static String localFileBase(Context context) {
        if (localFileAuthorityCache == null) {
            try {
                localFileAuthorityCache = "content://" + localFileAuthority(context);
            } catch (Exception e) {
                throw new RuntimeException("Cannot find 'LocalFileContentProvider' inside the Android Manifest");
            }
        }
        return localFileAuthorityCache;
    }

    public static Uri rawQueryUri(Context context) {
        if (rawQueryUriCache == null) {
            rawQueryUriCache = Uri.parse(String.format(Locale.US, "%s/%s", contentTreeBase(context), "rawquery"));
        }
        return rawQueryUriCache;
    }

    public static Uri globalDataUri(Context context) {
        if (globalDataUriCache == null) {
            globalDataUriCache = Uri.parse(String.format(Locale.US, "%s/%s", contentTreeBase(context), "globaldata"));
        }
        return globalDataUriCache;
    }

    public static Uri varMapUri(Context context) {
        if (varMapUriCache == null) {
            varMapUriCache = Uri.parse(String.format(Locale.US, "%s/%s", contentTreeBase(context), "varmap"));
        }
        return varMapUriCache;
    }

    public static Uri dboardUri(Context context) {
        if (dboardUriCache == null) {
            dboardUriCache = Uri.parse(String.format(Locale.US, "%s/%s", contentTreeBase(context), "dboard"));
        }
        return dboardUriCache;
    }

    public static Uri profileUri(Context context) {
        if (profileUriCache == null) {
            profileUriCache = Uri.parse(String.format(Locale.US, "%s/%s", contentTreeBase(context), "profile"));
        }
        return profileUriCache;
    }

    public static Uri localFileUri(Context context, String url) {
        // Not cached. Uri.encode also escapes slashes, so a/b.png becomes the single segment
        // a%2Fb.png; dots are left as they are, so a url containing .. is still refused by
        // openAssetFile.
        return Uri.parse(String.format(Locale.US, "%s/%s", localFileBase(context), Uri.encode(url)));
    }
}
