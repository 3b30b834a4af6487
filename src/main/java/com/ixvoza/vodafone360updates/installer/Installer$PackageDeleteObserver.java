/*
 * Receives the package manager's callback when a delete ends, records whether it worked, and hands
 * the follow-up to a new DeleteThread built with this observer, which holds the installer, the
 * reporter and the install id.
 */
package com.ixvoza.vodafone360updates.installer;

import android.content.pm.IPackageDeleteObserver;

class Installer$PackageDeleteObserver extends IPackageDeleteObserver.Stub {
    boolean deleted;

    final Installer installer;

    InstallStatusReporter statusReporter;

    int installId;

    public Installer$PackageDeleteObserver(Installer installer,
        InstallStatusReporter statusReporter, int installId) {
        super();
        this.installer = installer;
        this.statusReporter = statusReporter;
        this.installId = installId;

    }

    public void packageDeleted(boolean succeeded) {
        // deleted is written before the thread starts, so the thread reads the outcome.
        deleted = succeeded;
        DeleteThread deleteThread = new DeleteThread(this);
        deleteThread.start();
        return;
    }

    @Override
    public void packageDeleted(final String s, int i) {
        // Only return code 1 counts as success; every other code becomes false.
        packageDeleted(i == 1);
    }
}
