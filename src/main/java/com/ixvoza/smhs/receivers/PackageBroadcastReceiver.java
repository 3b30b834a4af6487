/*
 * Reacts to package added, removed and changed broadcasts whose data string contains the master
 * app's package name, keeping StartWidget's master-present flag and the ProviderUris cache in step
 * with that app. Add and remove also start a full, manual WIDGET_BIG refresh, while a change only
 * re-checks presence.
 */
package com.ixvoza.smhs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvoza.smhs.StartWidget;
import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.smhs.support.Logger;

/**
 * Handles broadcast from `PackageManager` on installing/removing/changing Master app.
 * Changes in Master app's state are tracked and the data is refreshed.
 */
public class PackageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return;
        }

        String action  = intent.getAction();
        String dataString = intent.getDataString();
        String packageName = context.getPackageName();

		Logger.info("Received package broadcast with action %s, data = %s", action, dataString);

        if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Logger.info("Package added, refresh");
            // Package broadcasts carry a data string of the form "package:<name>", so a substring
            // test picks out the master app.
            if (!TextUtils.isEmpty(dataString) && dataString.contains("com.ixvoza.vodafone360updates")) {
                if(StartWidget.checkMasterIsPresent(context)) {
                    // Presence is set before startRefresh, which branches on
                    // StartWidget.masterIsPresent to decide where the refresh runs.
                    StartWidget.setMasterIsPresent(true);
                    ProviderUris.clearCache();
                    RefreshService.startRefresh(context, true, false, BaseEvent.ViewType.WIDGET_BIG, true);
                }
            }
        } else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Logger.info("Package removed, refresh "+ dataString);
            if(!TextUtils.isEmpty(dataString) && dataString.contains("com.ixvoza.vodafone360updates")) {
                // No presence check here: the removed package is marked absent outright.
                StartWidget.setMasterIsPresent(false);
                ProviderUris.clearCache();
                RefreshService.startRefresh(context, true, false, BaseEvent.ViewType.WIDGET_BIG, true);
            }
        } else if(Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            Logger.info("Package changed, refresh "+ dataString);
            if(!TextUtils.isEmpty(dataString) && dataString.contains("com.ixvoza.vodafone360updates")) {
                ProviderUris.clearCache();
                // A change such as a component being enabled or disabled can alter presence either
                // way, so the flag is recomputed rather than forced.
                boolean present = StartWidget.checkMasterIsPresent(context);
                StartWidget.setMasterIsPresent(present);
            }

        }
    }
}
