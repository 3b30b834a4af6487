package com.ixvoza.lib.sec.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.ixvoza.lib.sec.config.FlagFiles;
import com.ixvoza.lib.sec.receiver.ConnectivityReceiver;
import com.ixvoza.lib.sec.service.LoggerService;

/**
 * Utility class for use in monitoring the lifecycle.
 */
public final class LifecycleUtils {

    /**
     * Updates the connectivity flags, and depending on them enables or disables the ConnectivityReceiver.
     * @param context the application context.
     * @param mobile the mobile flag.
     * @param wifi the wifi flag.
     * @param roaming the roaming flag.
     */
    public static void updateConnectivity (Context context, boolean mobile, boolean wifi, boolean roaming) {
        FlagFiles.setMobileFlag(context, mobile);
        FlagFiles.setWifiFlag(context, wifi);
        FlagFiles.setRoamingFlag(context, roaming);

        // The receiver is disabled only when both mobile and wifi are off, so no connectivity
        // events arrive then.
        if (!mobile && !wifi)
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ConnectivityReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        else
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ConnectivityReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Schedules the LoggerService to run in the future after the specified delay.
     * Any active timer is caught and the call is ignored.
     * @param context the application context.
     * @param delay the delay minimum in milliseconds.
     */
    public static void startServiceLater (Context context, long delay) {
        // FLAG_NO_CREATE returns an existing intent without creating one, so a pending alarm means
        // this call is skipped.
        PendingIntent pending = PendingIntent.getService(context, 0, new Intent(context, LoggerService.class), PendingIntent.FLAG_NO_CREATE);
        if (pending != null)
            SecLog.logDebug("LifecycleUtils.startServiceLater() Timer already started.");
        else {
            SecLog.logDebug("LifecycleUtils.startServiceLater() Delay[" + (delay) + "ms]");
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake the device, so the service
            // starts at the first wake after the delay.
            manager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, PendingIntent.getService(context, 0, new Intent(context, LoggerService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Starts the LoggerService now.
     * @param context the application context.
     */
    public static void startServiceNow (Context context) {
        SecLog.trace("LifecycleUtils.startServiceNow()");
        context.startService(new Intent(context, LoggerService.class));
    }
}
