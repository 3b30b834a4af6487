/*
 * Carries the details of one install through the package manager's asynchronous install callback.
 * The reporter, install id as text, service name, APK file and source URL are set at construction.
 * The callback adds the package name and result code, then starts an InstallResultThread with this
 * observer. The first constructor takes a numeric id, an extra value and an error code, and always
 * clears silent. The second takes the id as text, sets extra to empty and the error code to 0, and
 * lets the caller choose silent.
 */
package com.ixvoza.vodafone360updates.installer;

import android.content.pm.IPackageInstallObserver;

import java.io.File;

class Installer$PackageInstallObserver extends IPackageInstallObserver.Stub {

    String serviceName;

    String packageName;

    int errorCode;

    String extra;

    File apkFile;

    InstallStatusReporter statusReporter;

    int resultCode;

    String sourceUrl;

    String installIdText;

    /**
     * Both constructors overwrite this default.
     */
    boolean silent = true;

    final Installer installer;

    public Installer$PackageInstallObserver(Installer installer,
        final InstallStatusReporter statusReporter, int installId, String serviceName, File apkFile,
        String extra, String sourceUrl, int errorCode) {

        super();

        this.installer = installer;

        this.statusReporter = statusReporter;
        // The numeric id is kept as decimal text, so both constructors fill the same field.
        this.installIdText = String.valueOf(installId);
        this.serviceName = serviceName;
        this.apkFile = apkFile;
        this.extra = extra;
        this.sourceUrl = sourceUrl;
        this.errorCode = errorCode;
        this.silent = false;
    }

    public Installer$PackageInstallObserver(Installer installer,
        final InstallStatusReporter statusReporter, String installId, String serviceName,
        File apkFile, String sourceUrl, boolean silent) {

        super();

        this.installer = installer;
        this.statusReporter = statusReporter;
        this.installIdText = installId;
        this.serviceName = serviceName;
        this.apkFile = apkFile;
        this.extra = "";
        this.sourceUrl = sourceUrl;
        this.errorCode = 0;

        this.silent = silent;
    }

    /**
     * Both fields are set before the thread starts, so the thread reads this call's values.
     */
    public void packageInstalled(final String packageName, final int resultCode) {
        this.packageName = packageName;
        this.resultCode = resultCode;

        InstallResultThread installResultThread = new InstallResultThread(this, packageName);
        installResultThread.start();
    }
}
