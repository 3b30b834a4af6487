/*
 * Worker thread that either uninstalls a package or downloads an APK into the app's files
 * directory, verifies it and hands it to the platform installer. run() chooses the path from the
 * owner's InstallationInfo. An install waits on a network check whose listener calls download(),
 * which writes the file, checks its hash and zip structure, then calls install(). The info's
 * isSilent flag serves as the cancel flag: cancelInstallation() sets it and download() polls it
 * between stages, returning without reporting an error. Progress and each stage result go back
 * through the owner, which notifies its listener and posts to the event bus.
 */
package com.ixvoza.vodafone360updates.installer;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.ApkRequest;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.sew.request.BaseRequest;
import com.ixvoza.vodafone360updates.utils.EnvironmentSetup;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.listeners.DownloadProgressListener;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class performs the application download and install operations.
 */
final class InstallerObject$Installer extends Thread implements DownloadProgressListener {

    /**
     * Holds the InstallationInfo that carries the install parameters and the cancel flag read
     * between stages.
     */
    final InstallerObject owner;

    /**
     * Created on the first download made for an owner that is not an AppInstallerObject, then
     * reused for later downloads.
     */
    private HttpClientEngine httpEngine;
    /**
     * The two request fields are set only while a download runs, so cancelInstallation() on
     * another thread can release them. Both are reset to null in download()'s finally block.
     */
    private BaseRequest request;
    private ApkRequest apkRequest;
    /**
     * Set by download() and kept afterwards, because install() and deleteApkFile() read it later.
     */
    private File apkFile;

    public InstallerObject$Installer(InstallerObject owner) {
        this.owner = owner;
    }

    /**
     * Removes the application for an uninstall. Otherwise, if the battery check passes, it waits for
     * the network state and then downloads and installs the application.
     */
    @Override
    public void run() {
        final InstallationInfo info = owner.getInstallerInfo();
        logMessage("Installer has started for: " + info.toString());
        if (info.isUninstall) {
            logMessage("This is an uninstall. Remove application.");
            uninstall();
        } else if (info.doBatteryCheck && InstallerUtils.isLowBattery(owner.application)) {
            logMessage("Battery check was mandatory and it failed.");
            owner.notifyInstallationError(InstallerListener.InstallationError.BATTERY_ERROR);
        } else {
            logMessage("This is an installation. Download and install it.");
            // run() does no download itself; the listener calls download() only when the check
            // reports state 1.
            NetworkUtils.validateNetworkConnection(owner.application, new InstallerNetworkStateListener(this));
        }
    }

    /**
     * Meant to be called from another thread. Setting isSilent makes isCancelled() true, so
     * download() stops at its next check and the owner's start and finish notifications are
     * suppressed. When both request objects are set, only the plain request is released.
     */
    public void cancelInstallation() {
        final InstallationInfo info = owner.getInstallerInfo();
        final String logMessage = "Cancelling installation for id=" + info.id + " package=" + info.packageName;
        logMessage(logMessage);

        // stop install or uninstall operation
        info.isSilent = true;

        // release request object
        if (this.request != null) {
            this.request.release();
        } else if (this.apkRequest != null) {
            this.apkRequest.finish();
        }

        // notify cancel operation
        owner.cancel();
    }

    /**
     * Cancellation is tracked through the info's isSilent flag, so setting that flag anywhere has
     * the same effect as a cancel.
     */
    protected boolean isCancelled() {
        return owner.getInstallerInfo().isSilent;
    }

    /**
     * Runs the install path in order: URL and cancel checks, temp file creation, an optional space
     * check, streaming the body into the file, hash and size checks, the zip manifest check, then
     * install(). A failure reports an error to the owner and returns, while a cancel returns
     * silently.
     */
    final void download() {

        InstallationInfo info = owner.getInstallerInfo();

        if (info.url == null) {
            logMessage("Download error. The download URL is null.");
            owner.notifyInstallationError(InstallerListener.InstallationError.DOWNLOAD_ERROR);
            return;
        }

        if (isCancelled()) {
            logMessage("Operation was cancelled [before download].");
            return;
        }

        // create the file where the apk will be stored
        this.apkFile = this.createApkFile();
        if (this.apkFile == null) {
            owner.notifyInstallationError(InstallerListener.InstallationError.GENERAL_ERROR);
            return;
        }

        // check if there is enough space available
        if (null != info.fileSize && 0 < info.fileSize && null != info.installSize && 0 < info.installSize
                && !InstallerUtils.isSpaceAvailable(info.fileSize, info.installSize)) {
            owner.notifyInstallationError(InstallerListener.InstallationError.MEMORY_ERROR);
            return;
        }

        BufferedOutputStream outputStream = null;

        try {
            outputStream = this.openOutputStream(this.apkFile);
            if (outputStream == null) {
                logMessage("OutputStream is null.");
                owner.notifyInstallationError(InstallerListener.InstallationError.GENERAL_ERROR);
                return;
            }

            // Returning here leaves the new empty temp file in place; deleteApkFile() can still
            // remove it.
            if (isCancelled()) {
                logMessage("Installation cancelled before the download started. Cleaning up and leaving.");
                return;
            }

            owner.startDownload();

            // AppInstallerObject downloads go through ApkRequest with a Link holding the URL, size
            // and hash. The auto-update flag is true only for the triggers auto_mobilenetwork and
            // auto_wifi. Other owners use a plain BaseRequest download.
            if (owner instanceof AppInstallerObject) {
                final Context context = owner.application.getApplicationContext();
                final boolean isAutoUpdate = "auto_mobilenetwork".equals(info.triggerType) || "auto_wifi".equals(info.triggerType);

                Link link = new Link();
                link.setHref(info.url);
                link.setSize(info.fileSize);
                link.setHash(info.fileHash);

                this.apkRequest = new ApkRequest(context, new HttpRequestEngine(context), link, isAutoUpdate, outputStream);
                this.apkRequest.setFileHandler(this);
                this.apkRequest.processResponse();
                this.apkRequest.finish();
            } else {
                if (this.httpEngine == null) {
                    this.httpEngine = new HttpClientEngine(owner.application, EnvironmentSetup.getConnectionUrl(owner.application));
                }

                this.request = new BaseRequest(info.url, this.httpEngine);
                // This object is the progress listener, so onDownloadProgressUpdate forwards each
                // update to the owner.
                this.request.download(this, outputStream);
                this.request.release();
            }

        } catch (Exception e) {
            // Any exception while streaming ends the operation with DOWNLOAD_ERROR; the finally
            // block still runs afterwards.
            logError("Error downloading the apk.", e);
            closeQuietly(outputStream);
            owner.notifyInstallationError(InstallerListener.InstallationError.DOWNLOAD_ERROR);
            return;
        } finally {
            closeQuietly(outputStream);

            // Codes 0 and 200 are excluded, so a code such as 404 sets httpError on the shared
            // info and is reported with the info's session id.
            if (this.apkRequest != null && this.apkRequest.getResponseCode() != 0 && this.apkRequest.getResponseCode() != 200) {
                owner.installationInfo.httpError = true;
                this.apkRequest.reportHttpError(info.sessionId);
            }

            // Clearing both references keeps a later cancelInstallation() from touching a request
            // that has already finished.
            this.apkRequest = null;
            this.request = null;
        }

        // installation was cancelled, clean up and leave
        if (isCancelled()) {
            logMessage("Task cancelled. Stopping.");
            return;
        }

        // check the file hash and send error notification if it is wrong
        owner.installationInfo.invalidSignature = this.apkFile.length() > 0 && owner.installationInfo.fileHash != null && !InstallerUtils.isFileChecksumValid(this.apkFile, owner.installationInfo.fileHash);
        if (owner.installationInfo.invalidSignature || this.apkFile.length() == 0) {
            logMessage("Checksum failed for downloaded file or file is empty (size=" + this.apkFile.length() + ").");
            owner.notifyInstallationError(InstallerListener.InstallationError.DOWNLOAD_ERROR);
            return;
        }

        // Download completed
        owner.onDownloadFinished();

        if (isCancelled()) {
            logMessage("Installation was cancelled before starting the package manager.");
            return;
        }

        // Check if file is a valid zip file
        try {
            // Opening the file as a zip and looking up AndroidManifest.xml rejects downloads that
            // are not a readable APK before the platform installer is involved. A zip error is
            // reported only if no cancel happened in the meantime.
            final ZipFile zipFile = new ZipFile(this.apkFile, ZipFile.OPEN_READ);
            final ZipEntry zipEntry = zipFile.getEntry("AndroidManifest.xml");
            if (zipEntry == null) {
                logMessage("File does not contain AndroidManifest.xml.");
                owner.notifyInstallationError(InstallerListener.InstallationError.INSTALL_ERROR);
                return;
            }
        } catch (Exception e) {
            if (!isCancelled()) {
                logMessage("Is not a valid zip file.");
                owner.notifyInstallationError(InstallerListener.InstallationError.INSTALL_ERROR);
            }
            return;
        }

        if (isCancelled()) {
            logMessage("Installation was cancelled. Do nothing else.");
            return;
        }

        logMessage("Starting installation for: " + this.apkFile.getPath());

        // Check if the package being installed is this application and store the setting
        if (owner.installationInfo.packageName.equals(owner.application.getPackageName())) {
            // The current visibility of the app is stored only when the package being installed is
            // this app itself.
            AppSettings.setBoolean(this.owner.application, "setting.auto_start_after_upgrade", ((HugoApplication) owner.application).isAppVisible());
        }

        owner.startInstall();
        install();
    }

    /**
     * On API 21 and later this uses a PackageInstaller session; below that it calls installPackage
     * by reflection. A failure to start either one is reported as INSTALL_ERROR. The final outcome
     * arrives later, through the commit broadcast handled by InstallCommitReceiver or through the
     * owner's install observer.
     */
    private void install() {
        // The APK must be readable by all users (ownerOnly is false); if that permission can't be
        // set, nothing is installed.
        if (!this.apkFile.setReadable(true, false)) {
            owner.notifyInstallationError(InstallerListener.InstallationError.INSTALL_ERROR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PackageInstaller.Session session = null;
            try {
                final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                final String pkgName = this.owner.installationInfo.packageName;
                params.setAppPackageName(pkgName);
                final PackageInstaller installer = this.owner.application.getPackageManager().getPackageInstaller();

                final int sessionId = installer.createSession(params);
                session = installer.openSession(sessionId);

                // Opens a single session entry named after the package, starting at offset 0 and
                // sized to the file length.
                OutputStream packageInSession = session.openWrite(pkgName, 0, this.apkFile.length());
                byte[] buffer = new byte[65536]; // Adjust buffer size as appropriate
                int n;
                InputStream fis = new FileInputStream(this.apkFile);
                while ((n = fis.read(buffer)) != -1) {
                    packageInSession.write(buffer, 0, n);
                }

                // The stream is synced and closed before commit, so every written byte is in the
                // session when it is committed.
                session.fsync(packageInSession); // Ensure that bytes are written to disk
                fis.close();
                packageInSession.close();

                // The owner registers a receiver for the commit broadcast bound to this package
                // name. Closing the session afterwards only releases this local handle.
                IntentSender sender = this.owner.createCommitIntentSender(pkgName);
                session.commit(sender);
                session.close();
            } catch (Exception e) {
                logError("Failed to start installation. We don't have permissions.", e);
                owner.notifyInstallationError(InstallerListener.InstallationError.INSTALL_ERROR);
                // Discards a session that was opened before the failure. If createSession or
                // openSession throws, session is still null and nothing is abandoned.
                if (session != null) {
                    session.abandon();
                }

            }

        } else {
            try {
                // install flag 2 replaces an existing installation; installPackage is hidden, so it
                // is reached by reflection
                PackageManager packageManager = owner.application.getPackageManager();
                packageManager.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class, String.class)
                        .invoke(packageManager, Uri.fromFile(this.apkFile), owner.createInstallObserver(), 2, owner.getInstallerInfo().packageName);
            } catch (Exception e) {
                // Any reflection failure, including a missing method, ends in INSTALL_ERROR.
                logError("Failed to start legacy installation. We don't have permissions.", e);
                owner.notifyInstallationError(InstallerListener.InstallationError.INSTALL_ERROR);
            }
        }
    }

    /**
     * Deletes the package with the owner's delete observer and flag 0. The base class's
     * getUninstallObserver throws a RuntimeException, which the catch turns into UNINSTALL_ERROR
     * unless a subclass overrides that method.
     */
    private void uninstall() {
        owner.startUninstall();
        try {
            owner.application.getPackageManager().deletePackage(owner.getInstallerInfo().packageName, owner.getUninstallObserver(), 0);
        } catch (Exception e) {
            logError("Failed to uninstall package. Maybe we don't have permissions to do so.", e);
            owner.notifyInstallationError(InstallerListener.InstallationError.UNINSTALL_ERROR);
        }
    }

    @Override
    public void onDownloadProgressUpdate(int progress, long bytesRead, long totalSize) {
        // The owner also stores totalSize as the file size when none was known beforehand.
        owner.updateDownloadProgress(progress, bytesRead, totalSize);
    }

    /**
     * Returns a freshly created empty temp file, or null once the failure is logged. A file that
     * was partly set up is deleted before null is returned.
     */
    private File createApkFile() {
        File apkFile = null;
        try {
            // create file where the apk will be stored
            apkFile = this.createTempApkFile();
            logMessage("Installer: Temporary file name: " + apkFile.getName());
            File parentDir = apkFile.getParentFile();
            boolean parentDirCreated = false;
            if (parentDir != null) {
                parentDirCreated = parentDir.mkdirs();
            }
            // If createNewFile reports that the name already exists, the file is deleted and
            // created once more.
            boolean apkFileCreated = apkFile.createNewFile();
            if (!apkFileCreated) {
                if (apkFile.delete()) {
                    apkFileCreated = apkFile.createNewFile();
                }
            }
            if ((!parentDirCreated && !parentDir.exists()) || !apkFileCreated) {
                logMessage("Failed to initialize a file for path: " + apkFile.getPath());
                if (apkFile != null) {
                    apkFile.delete();
                }
                apkFile = null;
            }
        } catch (Exception e) {
            logMessage("Unable to initialize file.");
            if (apkFile != null) {
                apkFile.delete();
            }
            apkFile = null;
        }

        return apkFile;
    }

    /**
     * Removes the downloaded apk file if it's still present on the device.
     */
    public void deleteApkFile() {
        final InstallationInfo info = this.owner.getInstallerInfo();
        if (this.apkFile != null && this.apkFile.exists()) {
            logMessage("Delete apk for id=" + info.id + " package=" + info.packageName + " file=" + this.apkFile.getName());
            this.apkFile.delete();
        }
    }

    /**
     * Makes the files directory and its parent executable by all users, and the files directory
     * readable by all, before creating an updates_*.apk file in it. Together with the file
     * permission set in install(), this lets the APK be reached by its path.
     */
    private File createTempApkFile() throws IOException {
        this.owner.application.getFilesDir().getParentFile().setExecutable(true, false);
        this.owner.application.getFilesDir().setExecutable(true, false);
        this.owner.application.getFilesDir().setReadable(true, false);
        return File.createTempFile("updates_", ".apk", this.owner.application.getFilesDir());
    }

    /**
     * openFileOutput opens the file by name inside getFilesDir(), the same directory
     * createTempApkFile used, so this stream writes into that temp file. It returns null when the
     * file can't be opened.
     */
    private BufferedOutputStream openOutputStream(File apkFile) {
        BufferedOutputStream outputStream = null;
        try {
            final FileOutputStream fileOutputStream = this.owner.application.openFileOutput(apkFile.getName(), Context.MODE_PRIVATE);
            outputStream = new BufferedOutputStream(fileOutputStream);

        } catch (FileNotFoundException e) {
            logError("Didn't find file in path: " + apkFile.getPath(), e);
            outputStream = null;
        }
        return outputStream;
    }

    /**
     * A null stream is ignored; close errors are logged and swallowed.
     */
    private void closeQuietly(OutputStream outputStream) {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            logMessage("Failed to close the output stream.");
        }
    }

    protected void logMessage(String message) {
        // Uses a fixed prefix instead of the owner's log tag.
        Logger.log("InstallerObject: " + message);
    }

    protected void logError(String message, Throwable throwable) {
        logMessage(message);
        Logger.log(throwable);
    }
}
