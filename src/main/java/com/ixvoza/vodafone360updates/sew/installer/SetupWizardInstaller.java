package com.ixvoza.vodafone360updates.sew.installer;

import android.app.Application;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;

import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.installer.InstallerObject;
import com.ixvoza.vodafone360updates.installer.InstallerObject$IInstallationResult;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;

/**
 * Installer object for the Setup Wizard: installs the services the user chose, and the client's
 * own mandatory auto-upgrade. Its class is the installation's callback class, by which the
 * SetupWizardAgent tells its own installations apart.
 */
public class SetupWizardInstaller extends InstallerObject {

	/**
	 * Auto-upgrade of this client from the given URL.
	 */
	public SetupWizardInstaller(Application application, String url, boolean stopOnMemoryError, InstallerListener listener) {
		// The client's own version name is passed as the installed version; "0.0.0" is used when
		// it cannot be read.
		super(application, ApplicationUtils.getVersionName(application, application.getPackageName(), "0.0.0"), url,
				stopOnMemoryError, listener);
	}

	/**
	 * Installation of a service of the Setup Wizard, from the URL the ingredients gave for it.
	 */
	public SetupWizardInstaller(Application application, ServiceDetails service, InstallerListener listener) {
		// Every value comes from the service row; fields that are null in the row are passed on as
		// they are.
		super(application, service.package_name, service.url, service.package_name, service.app_version,
				service.display_name, service.app_id, null, null, null, true, false, "setup_wizard", listener);
	}

	@Override
	protected String getLogTag() {
		return "SetupWizardInstaller";
	}

	@Override
	protected InstallerObject$IInstallationResult createInstallationResultHandler() {
		// A new handler is made on each call; it holds nothing but the installer.
		return new ResultHandler(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected IPackageInstallObserver.Stub createInstallObserver() {
		// The legacy observer forwards to the same result handling, so both install paths finish
		// alike.
		return new LegacyInstallObserver(this);
	}

	/**
	 * Turns the package manager's return code into install-finished or an installation error.
	 */
	private static class ResultHandler implements InstallerObject$IInstallationResult {

		final SetupWizardInstaller installer;

		ResultHandler(SetupWizardInstaller installer) {
			this.installer = installer;
		}

		public void packageInstalled(String packageName, int returnCode) {
			installer.logMessage("Package installation finished. Result: package => " + packageName + ", returnCode => " + returnCode);
			// Only the success code counts as installed; insufficient storage maps to MEMORY_ERROR
			// and every other code to INSTALL_ERROR.
			if (returnCode == PackageManager.INSTALL_SUCCEEDED) {
				installer.onInstallFinished(packageName);
			} else if (returnCode == PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE) {
				installer.notifyInstallationError(InstallerListener.InstallationError.MEMORY_ERROR);
			} else {
				installer.notifyInstallationError(InstallerListener.InstallationError.INSTALL_ERROR);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static class LegacyInstallObserver extends IPackageInstallObserver.Stub {

		final SetupWizardInstaller installer;

		LegacyInstallObserver(SetupWizardInstaller installer) {
			this.installer = installer;
		}

		public void packageInstalled(String packageName, int returnCode) {
			// A fresh result handler is created for each callback instead of keeping one.
			installer.createInstallationResultHandler().packageInstalled(packageName, returnCode);
		}
	}
}
