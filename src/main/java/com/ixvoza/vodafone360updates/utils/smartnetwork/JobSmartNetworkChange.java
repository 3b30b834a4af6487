/*
 * Network-change rule that starts JobService through the base startService when the network is
 * connected and available and JobService reports jobs to run.
 */
package com.ixvoza.vodafone360updates.utils.smartnetwork;

import android.content.Context;
import android.net.NetworkInfo;

import com.ixvoza.vodafone360updates.agent.JobService;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class JobSmartNetworkChange extends SmartNetworkChange {

    public JobSmartNetworkChange() {
        super(JobService.class);
    }

    @Override
    public boolean shouldFire(Context context, NetworkInfo info) {
        log("Checking if should fire connectivity change");
        // Null info is tested first, so the later calls never run on null.
        return info != null && info.isConnected() && info.isAvailable() && JobService.hasJobsToRun(context.getApplicationContext());
    }

    private static void log(String msg) {
        Logger.log("JobSmartNetworkChange: " + msg);
    }
}
