/*
 * Keeps retrying the first data refresh for a widget that has no dashboards yet, by re-arming one
 * alarm that broadcasts back to this receiver. Each run checks, in order, that the SIM is
 * inserted, that boot was under ten minutes ago, that a widget is on screen and that no dashboards
 * are stored; any failed check ends the chain. When the SIM is ready and the device is connected,
 * a refresh starts and the next check is set two minutes out, otherwise ten seconds.
 */
package com.ixvoza.smhs.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.widget.DashboardWidget;

/**
 * To detect if the module has come alive we run this check every so often.
 */
public class ActivationRetryReceiver extends BroadcastReceiver {

    /**
     * Ten minutes in milliseconds (1000 * 60 * 10 = 600000), compared with
     * SystemClock.elapsedRealtime(), so the limit counts from device boot and not from the first
     * alarm.
     */
    private static final long MAX_TIME_TO_TRY = 1000 * 60 * 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("Alarm kicked off");

        boolean simInserted = DeviceInfo.isSimInserted(context);
        if(!simInserted) {
            Logger.debug("Aborting because the SIM is not inserted");
        } else if(SystemClock.elapsedRealtime() > MAX_TIME_TO_TRY) {
            Logger.debug("Aborting because we reached the max time after boot");
        } else if(!DashboardWidget.hasWidgets(context)) {
            Logger.debug("Aborting because the widget is not on the screen");
        } else if(DashboardQueries.hasDashboards(context)){
            Logger.debug("Aborting because the widget is already activated");
        } else {
            boolean simReady = simInserted && DeviceInfo.isSimReady(context);
            boolean connected = DeviceInfo.isConnected(context);
            Logger.debug("Sim ready: %s, connected: %s", simReady, connected);

            if(simReady && connected) {
                RefreshService.startRefresh(context, false, false, BaseEvent.ViewType.WIDGET_BIG, false);
                // The two-minute alarm lets a later run see whether the refresh stored dashboards;
                // if it did, the hasDashboards check ends the chain.
                scheduleLongRetry(context);
            } else {
                scheduleRetry(context);
            }
        }
    }

    /**
     * Every call uses the same component, request code 0 and no flags, so each alarm set here
     * matches the previous PendingIntent and AlarmManager replaces that alarm instead of adding
     * another.
     */
    private static PendingIntent buildAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0,
                new Intent(context, ActivationRetryReceiver.class), 0);
    }

    public static void scheduleRetry(Context context){
        Logger.debug("setAlarm");

        // Being public, it repeats the widget and dashboard checks itself before arming.
        if(!DashboardWidget.hasWidgets(context) || DashboardQueries.hasDashboards(context)) {
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android M, setExactAndAllowWhileIdle lets the ten-second alarm fire during Doze;
        // older versions use plain set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000*10, buildAlarmIntent(context));
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000*10, buildAlarmIntent(context));
        }
    }

    private void scheduleLongRetry(Context context) {
        Logger.debug("setLongAlarm");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000*60*2, buildAlarmIntent(context));
    }

}
