/*
 * On a connectivity change it can first dump the intent extras to the log. It then asks each
 * SmartNetworkChange startup task of HugoApplication whether to fire for the new NetworkInfo and
 * starts those that agree. Other actions stop after the dump.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.smartnetwork.SmartNetworkChange;

 /*
   Broadcast Receiver that passes connectivity changes
  to the application's SmartNetworkChange tasks.
 */
public class ConnectivityBroadcastReceiver extends AbstractBroadcastReceiver
{


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Extras are dumped only when file logging is on, and each value is logged in its string
        // form.
        if (Logger.isFileLogEnabled() && intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            log("Connectivity extras:");
            for (String key : extras.keySet()) {
                log("\t" + key + " - " + extras.get(key));
            }
        }

        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The extra may be absent, in which case null is passed to shouldFire and startService
            // as it is.
            final NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            HugoApplication hugoApplication = (HugoApplication) context.getApplicationContext();
            // Tasks are checked one by one in list order, and a task that fires does not stop the
            // later ones from being checked.
            for (SmartNetworkChange smartService : hugoApplication.getStartupTasks()) {
                if (smartService.shouldFire(context.getApplicationContext(), networkInfo)) {
                    log("Should fire " + smartService.getClass().getSimpleName() + ".");
                    smartService.startService(context, networkInfo);
                } else {
                    log("Should not fire " + smartService.getClass().getSimpleName() + ".");
                }
            }
        }

    }

    @Override
    protected String getTag() {
        return "ConnectivityBroadcastReceiver";
    }
}
