package com.ixvoza.vodafone360updates.sew.data.api.response.setup;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.database.SettingsTableController;
import com.ixvoza.vodafone360updates.sew.database.tables.ServiceContentsTableController;
import com.ixvoza.vodafone360updates.sew.managers.SetupWizardDownloadManager;
import com.ixvoza.vodafone360updates.sew.model.ServiceContent;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logtag.LogTagProvider;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A SetupWizardIngredientsResponse is an ingredient
 * response for the setup wizard.
 */
public class IngredientsResponse extends SetupResponse implements LogTagProvider {

	/** Terms conditions url */
	private String termsUrl = "";
	
	/** Terms conditions url vanilla */
	private String termsUrlVanilla = "";
	
	/** Terms conditions url policy */
	private String termsUrlPolicy = "";
	/**
	 * finish dialog settings
	 */
	private ContentValues extras;
	/**
	 * List of services in the ingredients
	 */
	private List<ServiceEntry> services = new ArrayList<ServiceEntry>();

	/**
	 * Stores the ingredients held in this response into the database.
	 * @return true if successful
	 */
	public boolean storeIngredients(Application application) {
		boolean success = false;

		logMessage("Storing Ingredients response in the database.");

		// An empty service list skips every write, including the finish dialog and terms urls, and
		// returns false.
		if (services.isEmpty()) {
			logMessage("Services list is empty.");
		} else {
			// stores finish dialog details
			storeFinishDialog(application);
			SettingsTableController settingsTableController =((HugoApplication)application).getSetupWizardController().getDatabaseController().getSetupTable();

			// stores the url of terms and conditions
			logMessage("Storing terms and conditions url "
					+ "with the following value: '" + termsUrl + "'.");
			settingsTableController.updateSetting("termsconditionsurl",
					termsUrl);

			// stores the url of Vanilla terms and conditions
			logMessage("Storing Vanilla terms and conditions url "
					+ "with the following value: '" + termsUrlVanilla + "'.");
			settingsTableController.updateSetting("termsconditionsurlvanilla",
					termsUrlVanilla);

			// stores the url of Start One terms and conditions
			logMessage("Storing Start One terms and conditions url "
					+ "with the following value: '" + termsUrlPolicy + "'.");
			settingsTableController.updateSetting("termsconditionsurlpolicy",
					termsUrlPolicy);

			for (ServiceEntry serviceEntry : services) {
				ContentValues contentValues = serviceEntry.getValues();

				// if service is installed, store installed version in database
				String installedVersion = null;
				try {
					// A null versionName becomes the text "null" through String.valueOf before
					// formatting.
					installedVersion = String.valueOf(application
							.getPackageManager().getPackageInfo(
									serviceEntry.packageName, 0).versionName);
					installedVersion = ApplicationUtils
							.formatVersion(installedVersion);
				} catch (PackageManager.NameNotFoundException e) {
					logMessage("Package " + serviceEntry.packageName
							+ " is not installed on this device.");
				}
				// Stored as null for a missing package, so a stale installed version is
				// overwritten.
				contentValues.put("installed_version",
						installedVersion);

				logMessage("Storing service with package_name: '"
						+ serviceEntry.getPackageName() + "'.");
				((HugoApplication)application).getSetupWizardController().getDatabaseController().getServiceListTable().insertService(contentValues);
			}

			((HugoApplication)application).getSetupWizardController().getDatabaseController().getServiceListTable().clearServices();

			success = true;
		}

		return success;
	}

	/**
	 * Returns false only when extras is null or empty.
	 */
	public boolean storeFinishDialog(Application application) {
		boolean success = false;
		if (extras == null || extras.size() == 0) {
			logMessage("Finish dialog is empty.");
		} else {
			ServiceContent image = new ServiceContent();
			for (Map.Entry<String, Object> entry : extras.valueSet()) {
				// The image id is saved both as a setting and as content; version and path go only
				// to the content table.
				if (entry.getKey().equals("finish_dialog_image_id")) {
					SettingsManager.setStringSetting(application, entry.getKey(), entry.getValue().toString());
					image.content_id = entry.getValue().toString();
				} else if (entry.getKey().equals("finish_dialog_image_version")) {
					image.content_version = entry.getValue().toString();
				} else if (entry.getKey().equals("finish_dialog_image")) {
					image.content_path = entry.getValue().toString();
				} else {
					SettingsManager.setStringSetting(application, entry.getKey(), entry.getValue().toString());
				}
			}
			// Content is written only when all three image keys arrived; otherwise only the
			// settings are saved.
			if (image.content_id != null && image.content_version != null && image.content_path != null) {
				ContentValues values = new ContentValues();
				values.put("content_id", image.content_id);
				values.put("content_path", image.content_path);
				values.put("content_version", image.content_version);
				ServiceContentsTableController contentTable = ((HugoApplication)application).getSetupWizardController().getDatabaseController().getPersonaTable();
				ServiceContent currentContent = contentTable.getContent(image.content_id);
				if (currentContent == null) {
					logMessage("insert finish dialog image content " + values);
					contentTable.insertContent(values);
				} else {
					// An existing entry is replaced only when the helper judges the new version
					// should win; otherwise it is kept.
					if (SetupWizardDownloadManager.shouldUpdateContent(currentContent.content_version, image.content_version)) {
						logMessage("update finish dialog image content " + values);
						contentTable.updateContent(image.content_id, values);
					} else {
						logMessage("keep embedded finish dialog image content " + image.content_id);
					}
				}
			}
			success = true;
		}
		return success;
	}

	/**
	 * Adds a service entry to this response.
	 * @param packageName the package name to associate with the service entry
	 */
	public void addService(String packageName) {
		// Duplicates are not rejected; the same package may be added more than once.
		services.add(new ServiceEntry(this, packageName));
	}

	/**
	 * Associates the key-value pair to the previous call of {@link #addService(String)}
	 * @param key the service key
	 * @param value the service value
	 */
	public void putServiceValue(String key, String value) {
		// Writes to the most recently added service; with no service added, get(-1) throws.
		services.get(services.size() - 1).getValues().put(key, value);
	}

	/**
	 * Associates the key-boolean pair to the previous call of {@link #addService(String)}
	 * @param key the service key
	 * @param value the service boolean
	 */
	public void putServiceFlag(String key, boolean value) {
		services.get(services.size() - 1).getValues().put(key, value);
	}

	/**
	 * Sets two flags to true on the service entry of the specified package.
	 * @param flag1 the service flag to mark
	 * @param packageName the package name of the associated service entry
	 * @param flag2 the second service flag to mark
	 */
	public void markServiceFlags(String flag1,
			String packageName, String flag2) {
		// A temporary entry is built only for the equality lookup; an unknown package is ignored.
		int index = services.indexOf(new ServiceEntry(this, packageName));
		if (index != -1) {
			services.get(index).getValues().put(flag1, true);
			services.get(index).getValues().put(flag2, true);
		}
	}

	public void setTermsUrl(String termsUrl) {
		this.termsUrl = termsUrl;
	}
	
	public void setTermsUrlVanilla(String termsUrlVanilla) {
		this.termsUrlVanilla = termsUrlVanilla;
	}
	
	public void setTermsUrlPolicy(String termsUrlPolicy) {
		this.termsUrlPolicy = termsUrlPolicy;
	}

	public void setExtras(ContentValues extras) {
		this.extras = extras;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return services.size() + " services.";
	}

	@Override
	public String getLogTag() {
		return "SetupWizardIngredientsResponse";
	}

	public void logMessage(String msg) {
		Logger.log(getLogTag() + ": " + msg);
	}
}
