/*
 * Gates two reporting events by calendar values kept in AppSettings. The heartbeat goes out at
 * most once per day of year, while installed_app_data follows a remotely configured hour interval,
 * tracking the hour it was last sent and the day of year from which the next send may happen.
 * Stored values change only after a heartbeat call or a successful installed_app_data send, so a
 * check that does not send simply repeats on the next call.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;

import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import java.util.Calendar;

/**
 * Decides when the daily heartbeat and the installed_app_data events are sent.
 */
public class DailyEventHelper {
    public static void sendHeartbeatIfNeeded(Context context) {
        logDaily("Checking if heartbeat needs to be sent...");

        Calendar today = Calendar.getInstance();
        int currentDay = today.get(Calendar.DAY_OF_YEAR);
        logDaily("Current day: " + currentDay);
        int lastDay = AppSettings.getInt(context, "setting.heartbeat.nexttrigger");
        logDaily("Last heartbeat day: " + lastDay);

        // Any difference from the stored day triggers the send; the day is stored right after the
        // call.
        if (currentDay != lastDay) {
            logDaily("Sending heartbeat event");
            SmapiController.getInstance().sendHeartBeat();
            AppSettings.setInt(context, "setting.heartbeat.nexttrigger", currentDay);
        } else {
            logDaily("Heartbeat doesn't need to be sent.");
        }
    }

    public static void sendInstalledAppDataIfNeeded(Context context) {
        logDaily("Checking if installed_app_data needs to be sent...");

        Calendar today = Calendar.getInstance();
        int currentHour = today.get(Calendar.HOUR_OF_DAY);
        int currentDay = today.get(Calendar.DAY_OF_YEAR);

        int configuredHourInterval = RemoteSettings2.getRemoteInt(context, "setting.so.send.installed.app.data");
        int lastHour = AppSettings.getInt(context, "setting.send_installed_app_data.previoushourtrigger");
        int nextDay = AppSettings.getInt(context, "setting.send_installed_app_data.nextdaytrigger");

        // A stored -1 is treated as today, so the day part of the condition is already met.
        nextDay = (nextDay != -1) ? nextDay : currentDay;
        configuredHourInterval = configuredHourInterval > 0 ? configuredHourInterval : 1; // 1 hour by default

        logDaily("Previous hour the installed_app_data was sent: " + lastHour + " Hour interval is: " + configuredHourInterval);

        int scheduledHour;
        int dayIncrement;

        // Example: last sent at 22 with a 5-hour interval gives 27, so the scheduled hour is 3 and
        // dayIncrement is 1. With no previous hour (-1) the current hour itself is scheduled.
        if (lastHour != -1) {
            // Get the next scheduled time
            scheduledHour = (lastHour + configuredHourInterval) % (24);
            dayIncrement = (lastHour + configuredHourInterval) / 24;
        } else {
            scheduledHour = currentHour;
            dayIncrement = 0;
        }

        logDaily(
                "Current hour: " + currentHour
                        + " next installed_app_data hour: " + scheduledHour
                        + " next day: " + nextDay
                        + " day increment: " + dayIncrement
        );

        // This compares day of year; a target day further ahead than the day increment allows
        // means the year has rolled over, so the target counts as reached.
        if (currentHour >= scheduledHour && (currentDay >= nextDay || nextDay - currentDay > dayIncrement)) {
            // A later day alone is not enough: sending still waits until the current hour reaches
            // the scheduled hour. A false return stores nothing, so the next call retries.
            if (SmapiController.getInstance().sendInstalledApps()) {
                logDaily("The event installed_app_data was sent");
                AppSettings.setInt(context, "setting.send_installed_app_data.previoushourtrigger", currentHour);
                // The next allowed day is based on the hour actually sent, not the scheduled one:
                // sending at 23 with a 2-hour interval stores today plus 1.
                AppSettings.setInt(context, "setting.send_installed_app_data.nextdaytrigger", currentDay + (currentHour + configuredHourInterval) / 24);
            } else {
                logDaily("Database had no applications at this point, postponing the delivery of installed_app_data event");
            }
        } else {
            logDaily("installed_app_data doesn't need to be sent.");
        }
    }

    private static void logDaily(String message) {
        Logger.log("DailyEventHelper: " + message);
    }
}
