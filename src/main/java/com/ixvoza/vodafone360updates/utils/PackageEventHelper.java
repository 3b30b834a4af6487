package com.ixvoza.vodafone360updates.utils;

import android.content.Context;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Passes on a change of an installed catalogue package to the parts that show or report the set
 * of installed apps: the push tag of the package and the launcher badge.
 */
public final class PackageEventHelper {

    private static final PackageEventHelper INSTANCE = new PackageEventHelper();

    private PackageEventHelper() {
    }

    public static PackageEventHelper getInstance() {
        return INSTANCE;
    }

    public void onPackageChanged(Context context, String packageName, boolean removed) {
        Logger.log("PackageEventHelper: package " + packageName + (removed ? " removed" : " installed"));
        UrbanAirshipHelper pushHelper = UrbanAirshipHelper.getInstance();
        // The push helper is null until StartupInitializer has run. Only the tag update is skipped
        // then; the badge is still refreshed.
        if (pushHelper != null) {
            pushHelper.updatePackageTag(context, packageName, removed);
        }
        ((BaseApplication) context.getApplicationContext()).refreshBadges();
    }
}
