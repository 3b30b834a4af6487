package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.installer.InstallationInfo;

/**
 * Download progress is forwarded to the wrapped fragment by means of this
 * custom {@link Runnable} implementation.
 */
class InstallProgressRunnable implements Runnable {

    /**
     * The values are captured at construction so progress can be posted and applied later.
     */
    final SelfUpdateDialogFragment fragment;

    final InstallationInfo info;
    final int progress;
    final long bytesDone;

    InstallProgressRunnable(SelfUpdateDialogFragment fragment, InstallationInfo info, int progress, long bytesDone) {
        this.fragment = fragment;
        this.info = info;
        this.progress = progress;
        this.bytesDone = bytesDone;
    }

    @Override
    public void run() {
        // Forwards the progress value and bytes done unchanged.
        this.fragment.updateProgress(this.info, this.progress, this.bytesDone);
    }
}
