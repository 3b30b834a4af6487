/*
 * On a clock or time zone change it sends SetupWizardAgent the new wall time and the time elapsed
 * since first boot. Then, until the first-boot timestamp is marked settled, it overwrites that
 * timestamp with the current time.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.text.DateFormat;

public class TimeChangeBroadcastReceiver extends AbstractBroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action.equals("android.intent.action.TIME_SET") || "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
            long currentTimeMillis = System.currentTimeMillis();
            // 1 is DateFormat.LONG for both date and time, and the string is used only in the log
            // line.
            String dateTimeInstance = DateFormat.getDateTimeInstance(1, 1).format(currentTimeMillis);
            long elapsedSinceFirstBoot = ((HugoApplication) context.getApplicationContext()).getElapsedSinceFirstBoot();
            log("action(" + action + ") " + "currentDate(" + dateTimeInstance + ") " + "currentTimeMillis(" + currentTimeMillis + ") " + "elapsedTimeMillis(" + elapsedSinceFirstBoot + ")");
            final Intent intent2 = new Intent(context, SetupWizardAgent.class);
            intent2.setAction("com.ixvoza.vodafone360updates.intent.action.TIME_CHANGED");
            intent2.putExtra("com.ixvoza.vodafone360updates.intent.extra.TIME_CHANGE", currentTimeMillis);
            intent2.putExtra("com.ixvoza.vodafone360updates.intent.extra.ELAPSED_TIME_CHANGE", elapsedSinceFirstBoot);
            context.startService(intent2);

            boolean getBooleanOrDefault = AppSettings.getBooleanOrDefault(context, "setting.controller.firstboottimestamp.settled", false);
            log("Is first boot timestamp final? " + getBooleanOrDefault);
            if (!getBooleanOrDefault) {
                log("first boot timestamp not final, updating");
                AppSettings.setLong(context, "setting.controller.firstboottimestamp", System.currentTimeMillis());
                // The timestamp settles once more than 300000 has elapsed since first boot, which
                // is five minutes if the value is in milliseconds as its log label says. At 200000
                // the time is rewritten and stays open to later changes. At 400000 it is rewritten
                // one last time, and later broadcasts leave it alone.
                if (elapsedSinceFirstBoot > 300000L) {
                    log("Marking first boot timestamp as final");
                    AppSettings.setBoolean(context, "setting.controller.firstboottimestamp.settled", true);
                }
            }
        }
    }

    @Override
    protected String getTag() {
        return "TimeChangeBroadcastReceiver";
    }
}
