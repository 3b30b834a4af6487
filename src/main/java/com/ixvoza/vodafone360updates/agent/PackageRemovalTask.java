/*
 * Deferred package-removal job. It runs the service's package-change handling for the stored
 * intent, then sets that package's scheduledRemovals entry to null to mark no removal pending.
 */
package com.ixvoza.vodafone360updates.agent;

import android.content.Intent;

class PackageRemovalTask implements Runnable {

    final SyncService service;
    final Intent intent;
    final String packageName;

    PackageRemovalTask(SyncService service, Intent intent, String packageName) {
        this.service = service;
        this.intent = intent;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        service.onPackageChanged(intent);
        service.scheduledRemovals.put(packageName, null);
    }
}
