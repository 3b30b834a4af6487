/*
 * Builds installer objects for catalogue applications and turns the platform's install and
 * uninstall return codes into the installer's success and error callbacks. The constructors copy
 * an ApplicationCatalogueItem's name, package, version, display name and id string into the
 * InstallerObject superclass. They also pass either the item's APK link href, hash and size or
 * values supplied by the caller. The superclass gets its observers from the three overridden
 * factory methods. The legacy install observer hands each result to a fresh result handler, so
 * install outcomes from either path are classified by the same code in SOPackageInstallObserver.
 */
package com.ixvoza.vodafone360updates.installer;

import android.app.Application;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;

public class AppInstallerObject extends InstallerObject
{
    @Override
    protected String getLogTag()
    {
        return "AppInstallerObject";
    }

    /**
     * Takes URL, hash and size from the item's APK link and passes the size into both of the two
     * consecutive size slots. The silent, callback-class and session slots are fixed to false and
     * null.
     */
    public AppInstallerObject(Application application, ApplicationCatalogueItem item, String appTriggerType, InstallerListener listener)
    {
        super(application, item.getName(), item.getLinks().getApk().getHref(), item.getPackageName(), item.getVersion(),
                item.getDisplayName(), item.getApplicationIdString(), item.getLinks().getApk().getHash(), item.getLinks().getApk().getSize(),
                item.getLinks().getApk().getSize(), false, true, false, false, null, null, appTriggerType, false, listener);
    }

    /**
     * Same as the previous constructor, except that isAutoUpdate is forwarded in place of false.
     */
    public AppInstallerObject(Application application, ApplicationCatalogueItem item, String appTriggerType, boolean isAutoUpdate, InstallerListener listener)
    {
        super(application, item.getName(), item.getLinks().getApk().getHref(), item.getPackageName(), item.getVersion(),
                item.getDisplayName(), item.getApplicationIdString(), item.getLinks().getApk().getHash(), item.getLinks().getApk().getSize(),
                item.getLinks().getApk().getSize(), false, true, false, false, null, null, appTriggerType, isAutoUpdate, listener);
    }

    /**
     * Forwards uninstall in the slot that the first two constructors fill with true; every other
     * argument matches the first constructor.
     */
    public AppInstallerObject(Application application, ApplicationCatalogueItem item, boolean uninstall, String appTriggerType, InstallerListener listener)
    {
        super(application, item.getName(), item.getLinks().getApk().getHref(), item.getPackageName(), item.getVersion(),
                item.getDisplayName(), item.getApplicationIdString(), item.getLinks().getApk().getHash(), item.getLinks().getApk().getSize(),
                item.getLinks().getApk().getSize(), false, uninstall, false, false, null, null, appTriggerType, false, listener);
    }

    /**
     * Takes URL, hash and size from the caller instead of the APK link and passes isSilent,
     * callbackClassName and sessionId through. It also sets to true the flag slot that the
     * item-based constructors leave false.
     */
    public AppInstallerObject(Application application, ApplicationCatalogueItem item, boolean uninstall, String appTriggerType,
                                 String url, String fileHash, Long fileSize, boolean isSilent, String callbackClassName, String sessionId, InstallerListener listener)
    {
        super(application, item.getName(), url, item.getPackageName(), item.getVersion(),
                item.getDisplayName(), item.getApplicationIdString(), fileHash, fileSize,
                fileSize, isSilent, uninstall, false, true, callbackClassName, sessionId, appTriggerType, false, listener);
    }

    /**
     * Identical to the previous constructor, but it also forwards notificationId, which reaches a
     * superclass constructor taking it just before appTriggerType.
     */
    public AppInstallerObject(Application application, ApplicationCatalogueItem item, boolean uninstall, String appTriggerType,
                              String url, String fileHash, Long fileSize, boolean isSilent, String callbackClassName, String sessionId, long notificationId, InstallerListener listener)
    {
        super(application, item.getName(), url, item.getPackageName(), item.getVersion(),
                item.getDisplayName(), item.getApplicationIdString(), fileHash, fileSize,
                fileSize, isSilent, uninstall, false, true, callbackClassName, sessionId, notificationId, appTriggerType, false, listener);
    }

    /**
     * Each call returns a new handler whose only state is this installer reference, so a fresh one
     * per result behaves the same as a shared one.
     */
    @Override
    protected InstallerObject$IInstallationResult createInstallationResultHandler()
    {
        return new SOPackageInstallObserver(this);
    }
    
    /**
     * Returns the Binder stub that the legacy install API calls back on; it does no classification
     * itself and only forwards to createInstallationResultHandler.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    protected IPackageInstallObserver.Stub createInstallObserver()
    {
        return new SOLegacyPackageInstallObserver(this);
    }

    private class SOPackageInstallObserver implements InstallerObject$IInstallationResult
    {

        AppInstallerObject installer;

        public SOPackageInstallObserver(AppInstallerObject appInstaller)
        {
            installer = appInstaller;
        }

        /**
         * Maps a platform install return code to an outcome. PackageManager.INSTALL_SUCCEEDED
         * calls onInstallFinished with the reported package name,
         * INSTALL_FAILED_INSUFFICIENT_STORAGE becomes MEMORY_ERROR, and any other code becomes
         * INSTALL_ERROR.
         */
        public void packageInstalled(String packageName, int returnCode)
        {
            installer.logMessage("Package installation finished. Result: package => " + packageName + ", returnCode => " + returnCode);
            InstallationInfo info = installer.getInstallerInfo();
            // The full InstallationInfo is logged before branching, so every outcome, success or
            // failure, leaves the job's state in the log.
            installer.logMessage("Current Installation Object: " + info.toString());
            boolean success = (returnCode == PackageManager.INSTALL_SUCCEEDED);
            if (success)
            {
                installer.onInstallFinished(packageName);
            }
            else
            {
                // Insufficient storage is split out so that listeners receive a distinct error for
                // a full device rather than the generic install failure.
                if (returnCode == PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE)
                {
                    installer.notifyInstallationError(InstallationError.MEMORY_ERROR);
                }
                else
                {
                    installer.notifyInstallationError(InstallationError.INSTALL_ERROR);
                }
            }
        }
    }
    
    @SuppressWarnings("deprecation")
    private class SOLegacyPackageInstallObserver extends IPackageInstallObserver.Stub
    {
        AppInstallerObject installer;

        public SOLegacyPackageInstallObserver(AppInstallerObject appInstaller)
        {
            installer = appInstaller;
        }

        public void packageInstalled(String packageName, int returnCode)
        {
            // Creating the handler here keeps the return-code mapping in one place instead of
            // repeating it inside the Binder stub.
            installer.createInstallationResultHandler().packageInstalled(packageName, returnCode);
        }
    }

    private class SOPackageUninstallObserver extends IPackageDeleteObserver.Stub
    {
        AppInstallerObject installer;

        public SOPackageUninstallObserver(AppInstallerObject appInstaller)
        {
            installer = appInstaller;
        }

        /**
         * A platform delete return code of DELETE_SUCCEEDED completes the uninstall. Every other
         * code is reported as UNINSTALL_ERROR through reportError, whereas the install path uses
         * notifyInstallationError.
         */
        public void packageDeleted(String packageName, int returnCode)
        {
            installer.logMessage("Package uninstall finished. Result: package => " + packageName + ", returnCode => " + returnCode);
            InstallationInfo info = installer.getInstallerInfo();
            installer.logMessage("Current Installation Object: " + info.toString());

            if (returnCode == PackageManager.DELETE_SUCCEEDED)
            {
                installer.onUninstallFinished();
            }
            else
            {
                installer.reportError(InstallationError.UNINSTALL_ERROR);
            }
        }
    }
    
    /**
     * A new observer is created for each request and holds this installer, so the delete result
     * reaches the object that asked for it.
     */
    @Override
    protected IPackageDeleteObserver getUninstallObserver()
    {
        return new SOPackageUninstallObserver(this);
    }

}
