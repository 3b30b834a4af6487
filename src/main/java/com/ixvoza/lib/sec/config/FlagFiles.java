/*
 * Keeps three on/off flags (mobile, Wi-Fi, roaming) as empty marker files. Setting a flag to true
 * creates its file, false deletes it, and the matching has method reports whether that file
 * exists. Each flag's path is built the same way in its setter and its checker, so the two names
 * must stay identical.
 */
package com.ixvoza.lib.sec.config;

import android.content.Context;

import com.ixvoza.lib.sec.util.SecLog;

import java.io.File;
import java.io.IOException;

public final class FlagFiles {
    
    public static void setMobileFlag(final Context mContext, final boolean mobileFlag) {
        writeFlagFile(mContext, mobileFlag, "seclib_mobile.me");
    }

    public static boolean hasMobileFlag(final Context mContext) {
        return (new File(mContext.getFilesDir() + "seclib_mobile.me").exists());
    }

    public static void setWifiFlag(final Context mContext, final boolean wifiFlag) {
        writeFlagFile(mContext, wifiFlag, "seclib_wifi.me");
    }

    public static boolean hasWifiFlag(final Context mContext) {
        return (new File(mContext.getFilesDir() + "seclib_wifi.me").exists());
    }

    public static void setRoamingFlag(final Context mContext, final boolean roamingFlag) {
        writeFlagFile(mContext, roamingFlag, "seclib_roaming.me");
    }

    public static boolean hasRoamingFlag(final Context mContext) {
        return (new File(mContext.getFilesDir() + "seclib_roaming.me").exists());
    }

    /**
     * Creating a file that already exists or deleting one that is missing leaves the state
     * unchanged and raises nothing, so repeated calls with the same value are harmless; only an
     * IOException from creation is logged.
     */
    private static void writeFlagFile(final Context mContext, final boolean enabled, final String fileName) {
        File f = new File(mContext.getFilesDir() + fileName);
        if (enabled) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                SecLog.logError("IOException", e);
            }
        } else {
            f.delete();
        }
    }
}
