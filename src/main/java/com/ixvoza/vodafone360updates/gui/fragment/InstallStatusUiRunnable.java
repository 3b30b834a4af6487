package com.ixvoza.vodafone360updates.gui.fragment;

/**
 * Calls the refresh holders method on the wrapped fragment, run on the main thread.
 */
class InstallStatusUiRunnable implements Runnable {

    final SubCategoryInstallListener listener;

    InstallStatusUiRunnable(SubCategoryInstallListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Refreshes the list holders; this must run on the main thread.
        this.listener.fragment.refreshHolders();
    }
}
