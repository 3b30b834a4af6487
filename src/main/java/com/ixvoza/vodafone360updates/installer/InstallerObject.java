package com.ixvoza.vodafone360updates.installer;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;

import com.ixvoza.vodafone360updates.installer.events.InstallerEvent;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Super class used for installing and uninstalling of applications.
 */
public abstract class InstallerObject {

    /**
     * Also used by the worker thread for context, package manager, receiver registration and
     * settings.
     */
    public final Application application;

    /**
     * Shared with the worker thread. Its isSilent field is the cancel flag that every status
     * method checks.
     */
    protected final InstallationInfo installationInfo;

    private InstallerListener.InstallerStatus status;

    private InstallerListener listener;

    /**
     * Null until startInstaller runs. startDownload, startInstall, onInstallFinished,
     * startUninstall, onUninstallFinished and onDownloadFinished all read it, so they assume the
     * worker has been started.
     */
    private InstallerObject$Installer installer;

    /**
     * Creates an installer object.
     *
     * @param application            the application instance
     * @param id                     the identifier of this object
     * @param url                    the URL from where to download the application file
     * @param packageName            the package name of the application to be installed
     * @param version                the version code of the application to be installed
     * @param name                   the name of the application to be installed
     * @param itemUid                the identifier of the item containing an application to be installed or uninstalled
     * @param fileHash               the hash of the apk file
     * @param fileSize               the size of the file
     * @param installSize            the size of the application once installed
     * @param isUninstall            if true, then the installer will remove application, else it will install it
     * @param doBatteryCheck         check if the battery is too low to stop the installation or not
     * @param stopOnMemoryError      stop installation when device might not have enough memory
     * @param isPush                 flag indicating if the install originates from a push or not
     * @param sessionId              an ID for the session this install originates from (only if it comes
     *                               from a push - invite or service push)
     * @param userExperience         local notification user experience string
     * @param notificationId         the id of the associated status bar notification
     * @param lastTriggerForInstall  the system or the user that triggered this installation
     * @param autoDownloadEnabled    flag indicating if this object is used for auto-downloading of applications
     * @param listener               object implementation which will be notified when the installation status is updated
     */
    InstallerObject(Application application, String id, String url, String packageName, String version, String name, String itemUid, String fileHash, Long fileSize, Long installSize, boolean isUninstall, boolean doBatteryCheck, boolean stopOnMemoryError, boolean isPush, String sessionId, String userExperience, long notificationId, String lastTriggerForInstall, boolean autoDownloadEnabled, InstallerListener listener) {
        // Chains to the full constructor, then sets notificationId, which that constructor does
        // not set.
        this(application, id, url, packageName, version, name, itemUid, fileHash, fileSize, installSize, isUninstall, doBatteryCheck, stopOnMemoryError, isPush, sessionId, userExperience, lastTriggerForInstall, autoDownloadEnabled, listener);
        this.installationInfo.notificationId = notificationId;
    }

    /**
     * Creates an installer object.
     *
     * @param application            the application instance
     * @param id                     the identifier of this object
     * @param url                    the URL from where to download the application file
     * @param packageName            the package name of the application to be installed
     * @param version                the version code of the application to be installed
     * @param name                   the name of the application to be installed
     * @param itemUid                the identifier of the item containing an application to be installed or uninstalled
     * @param fileHash               the hash of the apk file
     * @param fileSize               the size of the file
     * @param installSize            the size of the application once installed
     * @param isUninstall            if true, then the installer will remove application, else it will install it
     * @param doBatteryCheck         check if the battery is too low to stop the installation or not
     * @param stopOnMemoryError      stop installation when device might not have enough memory
     * @param isPush                 flag indicating if the install originates from a push or not
     * @param sessionId              an ID for the session this install originates from (only if it comes
     *                               from a push - invite or service push)
     * @param userExperience         local notification user experience string
     * @param lastTriggerForInstall  the system or the user that triggered this installation
     * @param autoDownloadEnabled    flag indicating if this object is used for auto-downloading of applications
     * @param listener               object implementation which will be notified when the installation status is updated
     */
    InstallerObject(Application application, String id, String url, String packageName, String version, String name, String itemUid, String fileHash, Long fileSize, Long installSize, boolean isUninstall, boolean doBatteryCheck, boolean stopOnMemoryError, boolean isPush, String sessionId, String userExperience, String lastTriggerForInstall, boolean autoDownloadEnabled, InstallerListener listener) {
        this.application = application;
        // setStatus only writes the status field, so calling it before installationInfo exists is
        // fine.
        setStatus(InstallerListener.InstallerStatus.NONE);
        this.installationInfo = new InstallationInfo();
        this.installationInfo.id = id;
        this.installationInfo.url = url;

        this.installationInfo.packageName = packageName;
        this.installationInfo.version = version;
        this.installationInfo.name = name;
        this.installationInfo.fileHash = fileHash;
        this.installationInfo.fileSize = fileSize;
        this.installationInfo.installSize = installSize;
        this.installationInfo.isUninstall = isUninstall;
        this.installationInfo.doBatteryCheck = doBatteryCheck;
        this.installationInfo.stopOnMemoryError = stopOnMemoryError;
        // Stores the concrete subclass, not InstallerObject.
        this.installationInfo.callbackClass = getClass();
        this.installationInfo.triggerType = lastTriggerForInstall;
        this.installationInfo.itemUid = itemUid;
        this.installationInfo.isAutoUpdate = autoDownloadEnabled;

        // sessionId and userExperience are kept only for pushes. Otherwise they keep the
        // InstallationInfo defaults.
        if (isPush) {
            this.installationInfo.isPush = true;
            this.installationInfo.sessionId = sessionId;
            this.installationInfo.userExperience = userExperience;
        }

        // Worked out once, at construction. An install or uninstall done later does not update it.
        this.installationInfo.isUpdate = ApplicationUtils.isInstalled(this.application, this.installationInfo.packageName);

        this.listener = listener;
    }

    /**
     * Creates an installer object.
     *
     * @param application    the application instance
     * @param id             the identifier of this object
     * @param url            the URL from where to download the application file
     * @param packageName    the package name of the application to be installed
     * @param version        the version code of the application to be installed
     * @param name           the name of the application to be installed
     * @param itemUid        the identifier of the item containing an application to be installed or uninstalled
     * @param fileHash       the hash of the apk file
     * @param fileSize       the size of the file
     * @param installSize    the size of the application once installed
     * @param doBatteryCheck check if the battery is too low to stop the installation or not
     * @param stopOnMemoryError stop installation when device might not have enough memory
     * @param lastTriggerForInstall  the system or the user that triggered this installation
     * @param listener       object implementation which will be notified when the installation status is updated
     */
    protected InstallerObject(Application application, String id, String url, String packageName, String version, String name, String itemUid, String fileHash, Long fileSize, Long installSize, boolean doBatteryCheck, boolean stopOnMemoryError, String lastTriggerForInstall, InstallerListener listener) {
        // Always a non-push install: not an uninstall, not auto-download, with no session or
        // user-experience data.
        this(application, id, url, packageName, version, name, itemUid, fileHash, fileSize, installSize, false, doBatteryCheck, stopOnMemoryError, false, null, null, lastTriggerForInstall, false, listener);
    }

    /**
     * Initializes the installer object for HUGO's auto upgrade.
     *
     * @param application       the application instance
     * @param currentVersion    the current version of the application (the one that should be upgraded)
     * @param url               the URL from where to download the application file
     * @param stopOnMemoryError stop installation when device might not have enough memory
     * @param listener          object implementation which will be notified when the installation status is updated
     */
    protected InstallerObject(Application application, String currentVersion, String url, boolean stopOnMemoryError, InstallerListener listener) {
        // Self-upgrade: the package is this application's, the id is "-1", there is no hash, and
        // both sizes are -1. So the free-space and checksum checks are skipped, and the trigger is
        // "setup_wizard".
        this(application, "-1", url, application.getPackageName(), currentVersion, "0.0.0", "auto-upgrade-sew", null, -1L, -1L, false, false, stopOnMemoryError, false, null, null, "setup_wizard", false, listener);

    }

    protected abstract InstallerObject$IInstallationResult createInstallationResultHandler();

    /**
     * Subclasses that support uninstall must override this. The worker's uninstall catches this
     * exception and reports it as UNINSTALL_ERROR.
     */
    protected IPackageDeleteObserver getUninstallObserver() {
        throw new RuntimeException("getUninstalledObserver(): You need to implement this method to use this feature!");
    }

    protected abstract IPackageInstallObserver.Stub createInstallObserver();

    /**
     * Sets the installation status.
     *
     * @param installerStatus the status.
     */
    protected final void setStatus(InstallerListener.InstallerStatus installerStatus) {
        this.status = installerStatus;
    }

    /**
     * Notifies when the installation status was updated.
     *
     * @param installationInfo an installation info object containing information which might be
     *                         needed by the callback receiver to handle the callback
     * @param onStatusUpdate   the current installation
     */
    private void notifyStatus(final InstallationInfo installationInfo, final InstallerListener.InstallationStatus onStatusUpdate) {
        // Listener exceptions are logged and swallowed, so a failing listener cannot stop the
        // worker thread.
        if (this.listener != null) {
            try {
                this.listener.onStatusUpdate(installationInfo, onStatusUpdate);
            } catch (Exception e) {
                logError(e.getMessage(), e);
            }
        }
    }

    /**
     * Notifies that the install or uninstall process has been cancelled from the caller thread to
     * prevent the cancel operation to be denied by some internal check.
     */
    protected final void cancel() {
        // Does not check the cancel flag, because cancelInstallation has already set it. Nothing
        // is sent to SmapiController for a cancel.
        this.notifyStatus(installationInfo, InstallerListener.InstallationStatus.CANCELLED);
        postInstallEvent();
    }

    /**
     * Notifies that the download of the application was started.
     */
    protected final void startDownload() {
        // Each start and finish notification is skipped once cancelled, so a late step cannot
        // follow the CANCELLED notification.
        if (!this.installer.isCancelled()) {
            this.setStatus(InstallerListener.InstallerStatus.DOWNLOADING);
            this.notifyStatus(installationInfo, InstallerListener.InstallationStatus.DOWNLOAD_STARTED);
        }
    }

    /**
     * Notifies that the installation of the application was started.
     */
    protected final void startInstall() {
        if (!this.installer.isCancelled()) {
            this.setStatus(InstallerListener.InstallerStatus.INSTALLING);
            this.notifyStatus(installationInfo, InstallerListener.InstallationStatus.INSTALL_STARTED);
        }
    }

    /**
     * Calls this method from implementations of this class that handle installation updates.
     *
     * @param installedPackageName the package name of the installed application
     */
    public final void onInstallFinished(String installedPackageName) {
        // A null name keeps the previously stored installedPackageName. Status returns to NONE
        // once the install finishes.
        if (!this.installer.isCancelled()) {
            if (installedPackageName != null) {
                installationInfo.installedPackageName = installedPackageName;
            }
            this.setStatus(InstallerListener.InstallerStatus.NONE);
            this.notifyStatus(installationInfo, InstallerListener.InstallationStatus.INSTALL_FINISHED);

            // Notify the event bus
            postInstallEvent();

            // report the install result to SEW for application installs
            if (this instanceof AppInstallerObject) {
                SmapiController.getInstance().sendAppInstallResult(installationInfo, InstallerListener.InstallationError.NONE);
            }
        }
    }

    /**
     * Notifies that the uninstallation of the application was started.
     */
    protected final void startUninstall() {
        if (!this.installer.isCancelled()) {
            this.setStatus(InstallerListener.InstallerStatus.UNINSTALLING);
            this.notifyStatus(installationInfo, InstallerListener.InstallationStatus.UNINSTALL_STARTED);
        }
    }

    /**
     * Calls <code>notifyStatus()</code> with <code>onStatusUpdate</code>
     * that equals to <code>InstallerListener.InstallationStatus.UNINSTALL_FINISHED</code>.
     */
    protected final void onUninstallFinished() {
        if (!this.installer.isCancelled()) {
            this.setStatus(InstallerListener.InstallerStatus.NONE);
            this.notifyStatus(installationInfo, InstallerListener.InstallationStatus.UNINSTALL_FINISHED);
            // notify the event bus
            postInstallEvent();

            if (this instanceof AppInstallerObject) {
                SmapiController.getInstance().sendAppUninstall(installationInfo, InstallerListener.InstallationError.NONE);
            }
        }
    }

    /**
     * Notifies the error and reports it to SEW.
     *
     * @param installationError the type of the error
     */
    protected final void reportError(InstallerListener.InstallationError installationError) {
        // Ignores the cancel flag, unlike the start and finish notifications.
        notifyInstallationError(installationError);

        if (this instanceof AppInstallerObject) {
            SmapiController.getInstance().sendAppUninstall(installationInfo, installationError);
        }
    }

    /**
     * Notifies that the download of the application package was finished.
     */
    protected void onDownloadFinished() {
        // Not final, so subclasses can replace it. The cancel check and the AppInstallerObject
        // report then become their responsibility.
        if (!this.installer.isCancelled()) {
            this.notifyStatus(installationInfo, InstallerListener.InstallationStatus.DOWNLOAD_FINISHED);
            if (this instanceof AppInstallerObject) {
                SmapiController.getInstance().sendAppDownload(installationInfo, InstallerListener.InstallationError.NONE);
            }
        }
    }

    /**
     * Notifies that an error has occurred during install or uninstall operation.
     *
     * @param errorType the error type.
     */
    public final void notifyInstallationError(InstallerListener.InstallationError errorType) {
        // Ignores the cancel flag and leaves status unchanged. The listener still receives every
        // error raised before or after a cancel, and an event is always posted.
        if (this.listener != null) {
            try {
                this.listener.onApplicationInstallationError(installationInfo, errorType);
            } catch (Exception e) {
                logError(e.getMessage(), e);
            }
        }
        postInstallEvent();
    }

    /**
     * Notifies that the download progress was updated.
     *
     * @param progress  the new value of the download progress
     * @param bytesRead the number bytes  downloaded
     * @param totalSize the total size of the file to be downloaded
     */
    protected final void updateDownloadProgress(int progress, long bytesRead, long totalSize) {
        // fileSize is taken from the download only when it was unknown. For example, null with
        // totalSize 5000000 becomes 5000000. The auto-upgrade's -1 stays -1.
        installationInfo.downloadProgress = progress;
        if (installationInfo.fileSize == null) {
            installationInfo.fileSize = totalSize;
        }

        if (this.listener != null) {
            try {
                this.listener.onApplicationDownloadProgress(installationInfo, progress, bytesRead);
            } catch (Exception e) {
                logError(e.getMessage(), e);
            }
        }
    }

    /**
     * Posts an installer event to the event bus.
     */
    protected void postInstallEvent() {
        // Every notification path posts this same event type, keyed only by this object's id.
        final InstallerEvent installerEvent = new InstallerEvent(2, this.installationInfo.id);
        EventBus.getDefault().post(installerEvent);
    }

    /**
     * Logs an message for the specific InstallerObject implementation
     *
     * @param message the message to be logged
     */
    public void logMessage(String message) {
        Logger.log(this.getLogTag() + ": " + message);
    }

    /**
     * Returns the log tag of the specific InstallerObject implementation.
     *
     * @return the log tag
     */
    protected abstract String getLogTag();

    /**
     * Logs an error for the specific InstallerObject implementation
     *
     * @param message   the message to be logged
     * @param throwable the stack trace
     */
    protected void logError(String message, Throwable throwable) {
        logMessage(message);
        Logger.log(throwable);
    }

    /**
     * Returns the status of a downloader worker.
     *
     * @return the current status of the downloader, see {@link com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus} for details
     */
    public final InstallerListener.InstallerStatus getCurrentInstallationStatus() {
        return this.status;
    }

    /**
     * @return the instance of the {@link com.ixvoza.vodafone360updates.installer.InstallationInfo} class with the data of this object
     */
    public final InstallationInfo getInstallerInfo() {
        return installationInfo;
    }

    /**
     * {@link Object#toString()}
     */
    @Override
    public String toString() {
        return installationInfo.toString() + ", Current installation status: " + status;
    }

    /**
     * Cancels the download or the install/uninstall operations (in the order of their execution).
     */
    void cancelInstaller() {
        // Does nothing before startInstaller, so a cancel issued before start is not remembered.
        if (this.installer != null) {
            this.installer.cancelInstallation();
        }
    }

    /**
     * Starts the install or uninstall worker.
     */
    void startInstaller() {
        // Starts the worker at most once. Later calls, even after it finishes, are ignored, so an
        // object cannot be run again.
        if (this.installer == null) {
            this.installer = new InstallerObject$Installer(this);
            this.installer.start();
        }
    }

    /**
     * Delete the downloaded apk file
     */
    void deleteApkFile() {
        if (this.installer != null) {
            this.installer.deleteApkFile();
        }
    }

    /**
     * {@link Object#equals(Object)}
     */
    @Override
    public boolean equals(final Object o) {
        // Equality and hashCode depend only on installationInfo. Objects of different subclasses
        // with equal info compare equal.
        boolean result = true;

        if (this != o) {
            if (!(o instanceof InstallerObject)) {
                result = false;
            } else {
                final InstallerObject that = (InstallerObject) o;

                if (installationInfo != null) {
                    result = installationInfo.equals(that.installationInfo);
                } else if (that.installationInfo != null) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * {@link Object#hashCode()}
     */
    @Override
    public int hashCode() {
        return installationInfo != null ? installationInfo.hashCode() : 0;
    }

    /**
     * Request code 0, one action and FLAG_UPDATE_CURRENT make every call return the same
     * PendingIntent. Every registered receiver gets each commit broadcast of this action, and each
     * one is given its expected package name.
     */
    final IntentSender createCommitIntentSender(final String expectedPackageName) {
        final InstallCommitReceiver commitBroadcastReceiver = new InstallCommitReceiver(this, expectedPackageName);

        final IntentFilter packageInstallActionFilter = new IntentFilter("com.ixvoza.vodafone360updates.ACTION_PACKAGE_INSTALL_COMMIT");
        application.registerReceiver(commitBroadcastReceiver, packageInstallActionFilter);

        final int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(application, 0, new Intent("com.ixvoza.vodafone360updates.ACTION_PACKAGE_INSTALL_COMMIT"), pendingIntentFlags);

        return pendingIntent.getIntentSender();
    }
}
