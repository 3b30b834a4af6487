/*
 * Task that carries one download progress report (info, progress value and timestamp) and forwards
 * it to the details fragment's updateDownloadProgress when run, so the update can be posted and
 * run later.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.installer.InstallationInfo;

class InstallationProgressRunnable implements Runnable {
    final ApplicationDetails details;

    final InstallationInfo info;
    final int progress;
    final long timestamp;
    InstallationProgressRunnable(ApplicationDetails details, InstallationInfo info, int progress, long timestamp){
        this.details = details;
        this.info = info;
        this.progress = progress;
        this.timestamp = timestamp;
    }
    @Override
    public void run() {
        details.updateDownloadProgress(info, progress, timestamp);
    }
}
