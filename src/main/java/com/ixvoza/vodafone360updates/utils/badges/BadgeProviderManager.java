package com.ixvoza.vodafone360updates.utils.badges;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Shows or clears the count badge on the app's launcher icon. Launchers take the count through a
 * broadcast: the common BADGE_COUNT_UPDATE one, and HTC's own.
 */
public final class BadgeProviderManager {

    private BadgeProviderManager() {
    }

    public static void setBadge(Context context, int count) {
        ComponentName launcher = getLauncherComponent(context);
        // This is null when the package has no launcher activity; no broadcast is sent then.
        if (launcher == null) {
            logMessage("No launcher component. Badge not set.");
            return;
        }

        logMessage("Setting badge " + count + " on " + launcher.flattenToShortString());

        // Both broadcasts go out every time, since the installed launcher is never checked. A
        // launcher acts only on the action it listens for.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);

        Intent htcIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        // HTC takes the component as one flattened "package/class" string. The common broadcast
        // takes the package and class as separate extras.
        htcIntent.putExtra("com.htc.launcher.extra.COMPONENT", launcher.flattenToShortString());
        htcIntent.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(htcIntent);
    }

    /**
     * A badge of 0 is how the launchers take a badge away.
     */
    public static void removeBadge(Context context) {
        setBadge(context, 0);
    }

    private static ComponentName getLauncherComponent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launchIntent == null ? null : launchIntent.getComponent();
    }

    private static void logMessage(String message) {
        Logger.log("BadgeProviderManager: " + message);
    }
}
