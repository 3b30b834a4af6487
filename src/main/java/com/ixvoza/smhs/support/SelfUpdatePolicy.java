/*
 * Decides from values in VariableStore whether the self-update prompt is due and schedules the
 * next reminder. shouldShowSelfUpdate checks the stored next-show time written by
 * scheduleReminder, so the two work as a pair: showing the prompt and then calling
 * scheduleReminder snoozes it.
 */
package com.ixvoza.smhs.support;

import android.content.Context;

import com.ixvoza.smhs.database.VariableStore;

public class SelfUpdatePolicy {

    public static boolean shouldShowSelfUpdate(Context context) {
        boolean showSelfUpdate = false;

        final int marketVersionCode = VariableStore.getIntVariable(context, "marketversion", 0);
        // A missing value defaults to -1, so any current time passes the check below and the
        // prompt is eligible.
        final long nextPopupShowTime = VariableStore.getLongVariable(context, "newselfupdateshowtime", -1);
        final long currentTime = System.currentTimeMillis();
        Logger.info("Checking nextPopupShowtime = %d, currentTime = %d, marketversion = %d", nextPopupShowTime, currentTime, marketVersionCode);

        if (currentTime > nextPopupShowTime) {
            boolean inUpdates = false;
            if (PackageUtils.isPackageActive(context, context.getPackageName())) {
                Logger.info("Present in Updates");

                inUpdates = true;
                showSelfUpdate = true;
            }
            // The market version is only compared when the package check has not already decided;
            // both paths set the same flag.
            if (!inUpdates && marketVersionCode > PackageUtils.getVersionCode(context)) {
                Logger.info("Present in Google Play");

                showSelfUpdate = true;
            }
        }
        return showSelfUpdate;
    }

    public static long scheduleReminder(Context context) {
        final int reminderMins = VariableStore.getIntVariable(context, "remindertime", -1);
        Logger.info("RemindertimeMins = %d", reminderMins);

        long newtime = -1;
        // A missing reminder time (-1) stores -1 as the next show time, so the next check passes
        // at once.
        if (reminderMins > -1) {
            // 60L keeps the product in long arithmetic; e.g. 30 minutes gives now + 1,800,000 ms.
            newtime = System.currentTimeMillis() + (reminderMins * 60L * 1000L);
            Logger.info("Next popup show time: %s", newtime);
        }
        VariableStore.setLongVariable(context, "newselfupdateshowtime", newtime);
        return newtime;
    }

}
