/*
 * Restarts the app's work after a reboot. On BOOT_COMPLETED it starts each sync service class with
 * the SERVICE action and the BOOT extra set to true. It then calls
 * NotificationUtils.restoreTcReminderNotification.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.NotificationUtils;

public class BootListener extends AbstractBroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This is logged before the action check, so every broadcast delivered here writes this
        // line, including those that are then ignored.
        log("Received boot event. Notifying service.");
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            final HugoApplication hugoApplication = (HugoApplication) context.getApplicationContext();

            for (Class service : hugoApplication.getSyncServiceClasses()) {
                final Intent bootIntent = new Intent(context, service);
                bootIntent.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
                bootIntent.putExtra("com.ixvoza.vodafone360updates.intent.extra.BOOT", true);
                context.startService(bootIntent);
            }
            NotificationUtils.restoreTcReminderNotification(hugoApplication);
        }
    }

    @Override
    protected String getTag() {
        return "BootListener";
    }
}
