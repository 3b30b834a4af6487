/*
 * Watches installer status updates for the sub-category list. A cancelled or finished install
 * drops its entry from the fragment's installerStatuses map and refreshes the adapter statuses.
 * Each update that reaches an attached activity then queues a holder refresh on the UI thread.
 * Progress and error callbacks are left empty.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;

import java.util.HashMap;

/**
 * Installer listener used to react to cancellation and installation finished
 * events, so that the view/list of the wrapped {@link SubCategoryList} can be
 * refreshed accordingly.
 */
class SubCategoryInstallListener implements InstallerListener {

    final SubCategoryList fragment;

    SubCategoryInstallListener(SubCategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStatusUpdate(InstallationInfo info, InstallationStatus status) {
        this.fragment.logDebug("external status update for package: " + info.packageName + " -> " + status);

        // Without an attached activity there is no UI thread to post to, so the update is dropped
        // after logging.
        if (this.fragment.getActivity() == null) {
            return;
        }

        // The map is created lazily so that the remove below never runs on null.
        if (this.fragment.installerStatuses == null) {
            this.fragment.installerStatuses = new HashMap<>();
        }

        if (status == InstallationStatus.CANCELLED || status == InstallationStatus.INSTALL_FINISHED) {
            this.fragment.installerStatuses.remove(info.id);
            this.fragment.refreshAdapterStatuses();
        }

        this.fragment.getActivity().runOnUiThread(new InstallStatusUiRunnable(this));
    }

    @Override
    public void onApplicationDownloadProgress(InstallationInfo info, int progress, long totalSizeBytes) {
    }

    @Override
    public void onApplicationInstallationError(InstallationInfo info, InstallationError error) {
    }
}
