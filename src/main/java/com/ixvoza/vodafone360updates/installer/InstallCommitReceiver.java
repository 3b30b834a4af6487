/*
 * Receives the broadcast that ends a package installer session commit and turns it into one result
 * for the owner. It logs the intent's extras, abandons the session when an id came with them, and
 * reduces the status to an integer code. The code and package name go to a result handler created
 * by the owner. The receiver unregisters itself first, so each instance handles a single
 * broadcast.
 */
package com.ixvoza.vodafone360updates.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;

class InstallCommitReceiver extends BroadcastReceiver {

        final InstallerObject owner;
        final String expectedPackageName;

        InstallCommitReceiver(InstallerObject owner, String expectedPackageName) {
            this.owner = owner;
            this.expectedPackageName = expectedPackageName;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering before anything else makes the receiver one-shot, so each commit needs
            // its own registration.
            owner.application.unregisterReceiver(this);

            String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
            // Falls back to the package name given at construction when the extra is missing or
            // empty.
            if (TextUtils.isEmpty(packageName)) {
                packageName = expectedPackageName;
            }

            String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, Integer.MIN_VALUE);
            int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, Integer.MIN_VALUE);
            // the legacy status extra is not part of the public platform API
            int legacyStatus = intent.getIntExtra("android.content.pm.extra.LEGACY_STATUS", Integer.MIN_VALUE);
            owner.logMessage("Received install callback: package name '" + packageName + "' status message '" + statusMessage + "' status '" + status + "' session id '" + sessionId + "' legacy status '" + legacyStatus + "'.");

            PackageInstaller packageInstaller = owner.application.getPackageManager().getPackageInstaller();

            // Integer.MIN_VALUE marks an absent extra. The session is abandoned only when an id
            // was delivered, and a SecurityException from that call is ignored so the result is
            // still reported.
            if (sessionId != Integer.MIN_VALUE) {
                try {
                    packageInstaller.abandonSession(sessionId);
                } catch (SecurityException securityException) {
                }

            }

            // legacy install return codes: 1 succeeded, -4 insufficient storage, -110 internal error
            int resultCode = -110;
            // A delivered legacy status is passed on unchanged. Otherwise the public status is
            // mapped: STATUS_SUCCESS gives 1, STATUS_FAILURE_STORAGE gives -4, anything else gives
            // -110. With neither extra present the code stays -110.
            if ((legacyStatus != Integer.MIN_VALUE) || (status != Integer.MIN_VALUE)) {
                resultCode = legacyStatus;
                if (resultCode == Integer.MIN_VALUE) {
                    if (status == PackageInstaller.STATUS_SUCCESS) {
                        resultCode = 1;
                    } else if (status == PackageInstaller.STATUS_FAILURE_STORAGE) {
                        resultCode = -4;
                    } else {
                        resultCode = -110;
                    }
                }
            }

            InstallerObject$IInstallationResult resultHandler = owner.createInstallationResultHandler();
            resultHandler.packageInstalled(packageName, resultCode);
        }
    }
