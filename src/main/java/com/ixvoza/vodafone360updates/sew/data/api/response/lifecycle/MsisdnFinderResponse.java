package com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.data.api.response.ResponseBase;
import com.ixvoza.vodafone360updates.sew.database.IdmInfoTableController;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MsisdnFinderResponse holds the Msisdn finder response and stores
 * the following data.
 * <li>Email address</li>
 * <li>Msisdn</li>
 * <li>IDM Individual Id</li>
 * <li>IDM Version</li> It also stores the list of services registered in the
 * same IDM account and marks the stored services found in that list.
 */
public class MsisdnFinderResponse extends HttpResponse {

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Private members ...
	// /////////////////////////////////////////////////////////////////////////////////////////

	/** Service Id for msisdn finder service */
	private String serviceId;
	/** msisdn from response */
	private String msisdn;
	/** General account values */
	private ContentValues accountValues;
	/** Default email address */
	private String emailAddress;
	/** The first section */
	private ResponseBase sectionOne;
	/** The first section list */
	private List<ResponseBase> sectionOneList = new ArrayList<ResponseBase>();
	/** The first section values */
	private ContentValues sectionOneValues;
	/** The second section, holding the email addresses */
	private ResponseBase sectionTwo;
	/** The second section list */
	private List<ResponseBase> sectionTwoList = new ArrayList<ResponseBase>();
	/** The second section values */
	private ContentValues sectionTwoValues;
	/** The third section */
	private ResponseBase sectionThree;
	/** The third section list */
	private List<ResponseBase> sectionThreeList = new ArrayList<ResponseBase>();
	/** The third section values */
	private ContentValues sectionThreeValues;
	/** IDM Individual Id from response */
	private String idmIndividualId = "notRequested";
	/** IDM Version from response */
	private String idmVersion;
	/** Services registered in the IDM account */
	private List<String> registeredServices;

	/**
	 * Begin the body of the page.
	 */
	public void buildBody() {
		// The account row becomes row 0 of this response; call before any other addRow if index 0
		// is expected.
		accountValues = new ContentValues();
		addRow(accountValues);
	}

	/**
	 * Gets the account values for this response.
	 * @return the account values for this response
	 */
	public ContentValues getAccountValues() {
		return accountValues;
	}

	/**
	 * Adds the first section.
	 */
	public void addSectionOne() {
		// Each call starts a new section and makes it current; the later values methods always
		// write into the latest one.
		sectionOne = new ResponseBase(true);
		sectionOneList.add(sectionOne);
		addSectionOneValues();
	}

	/**
	 * Adds the first section values.
	 */
	public void addSectionOneValues() {
		// Needs addSectionOne to have run first, otherwise sectionOne is null.
		sectionOneValues = new ContentValues();
		sectionOne.addRow(sectionOneValues);
	}

	/**
	 * Gets the section one values for this response.
	 * @return the section one values for this response
	 */
	public ContentValues getSectionOneValues() {
		return sectionOneValues;
	}

	/**
	 * Adds the second section.
	 */
	public void addSectionTwo() {
		sectionTwo = new ResponseBase(true);
		sectionTwoList.add(sectionTwo);
		addSectionTwoValues();
	}

	/**
	 * Adds the second section values.
	 */
	public void addSectionTwoValues() {
		// Needs addSectionTwo to have run first, otherwise sectionTwo is null.
		sectionTwoValues = new ContentValues();
		sectionTwo.addRow(sectionTwoValues);
	}

	/**
	 * Gets the section two values for this response.
	 * @return the section two values for this response
	 */
	public ContentValues getSectionTwoValues() {
		return sectionTwoValues;
	}

	/**
	 * Adds the third section.
	 */
	public void addSectionThree() {
		sectionThree = new ResponseBase(true);
		sectionThreeList.add(sectionThree);
		addSectionThreeValues();
	}

	/**
	 * Adds the third section values.
	 */
	public void addSectionThreeValues() {
		// Needs addSectionThree to have run first, otherwise sectionThree is null.
		sectionThreeValues = new ContentValues();
		sectionThree.addRow(sectionThreeValues);
	}

	/**
	 * Gets the section three values for this response.
	 * @return the section three values for this response
	 */
	public ContentValues getSectionThreeValues() {
		return sectionThreeValues;
	}

	/**
	 * Stores the results of this response in the database and the settings.
	 */
	public void storeResults(Application application) {
		// We extract the persons email address.
		if (sectionTwoList != null && sectionTwoList.size() > 0) {
			// Only the first email section is read; later sections are ignored.
			ResponseBase b = sectionTwoList.get(0);
			// The loop bound comes from release, which is -1 without a row list, so the loop then
			// does nothing.
			int i = b.release();
			// The email flagged as default is taken
			for (int k = 0; k < i; k++) {
				ContentValues cv = b.getRow(k);
				// A key being present counts as default regardless of its value; when several rows
				// have it, the last one wins.
				if (cv.get("isDefault") != null) {
					emailAddress = cv.getAsString("address");
				}
			}
		}

		// List of registered services
		if (registeredServices != null && registeredServices.size() > 0) {
			Logger.log("LifecycleApiMsisdnFinderResponse: Start List of registered services");
			for (String serviceName : registeredServices) {
				Logger.log("LifecycleApiMsisdnFinderResponse: Service(" + serviceName + ") is already registered in the account");
			}
			Logger.log("LifecycleApiMsisdnFinderResponse: End List of registered services");

			// we check if the Setup wizard is in the list and we mark the
			// flag
			if (registeredServices.contains("SETUPWIZARD")) {
				// The setup wizard flag is true only when the exact name SETUPWIZARD is in the
				// list.
				SettingsManager.setSwIniDmAccountList(application, true);
				Logger.log("LifecycleApiMsisdnFinderResponse: Setup wizard is registered in the account");
			} else {
				SettingsManager.setSwIniDmAccountList(application, false);
				Logger.log("LifecycleApiMsisdnFinderResponse: Setup wizard is not registered in the account");
			}

			// For each services we have stored we set the flag in database
			for (ServiceDetails service : ((HugoApplication)application).getSetupWizardController()
					.getDatabaseController().getServiceListTable().loadServices()) {
				// Each stored service is reset to false first, so services dropped from the
				// account are cleared.
				ContentValues values = new ContentValues();
				values.put("present_idm_account_list", false);
				for (String serviceName : registeredServices) {
					// Names must match exactly and case-sensitively.
					if (serviceName.equals(service.idm_service_name)) {
						values.put("present_idm_account_list", true);
						Logger.log("LifecycleApiMsisdnFinderResponse: Setting in database Service(" + serviceName + ") is on IDM account list");
						break;
					}
				}
				((HugoApplication)application).getSetupWizardController().getDatabaseController().getServiceListTable().updateService(service.package_name, values);
			}
		} else {
			// A null or empty service list clears the flag and leaves the per-service database
			// flags untouched.
			SettingsManager.setSwIniDmAccountList(application, false);
		}

		// Null, empty and the initial default value all become the same marker, so the stored id
		// is never empty.
		if (idmIndividualId == null || "".equals(idmIndividualId) || "notRequested".equals(idmIndividualId)) {
			idmIndividualId = "noIdmAccount";
			Logger.log("LifecycleApiMsisdnFinderResponse: There was no idm account");
		}

		// We store the IDM details
		IdmInfoTableController idmInfoTableController = ((HugoApplication)application).getSetupWizardController().getDatabaseController().getIdmInfoTable();
		
		// The operator code is stored only when an msisdn is present; an empty one is stored as
		// the marker instead.
		if (TextUtils.isEmpty(msisdn)) {
			msisdn = "notRequested";
		} else {
			TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
			String operatorCode = NetworkUtils.getSimCountryIsoFrom(tm);
			if (operatorCode != null) {
				// Upper-cased so stored operator codes compare the same regardless of case.
				idmInfoTableController.setValue("opco", operatorCode.toUpperCase());
			}
		}

		// Store all values
		idmInfoTableController.setValues(
				new String[] {"email_address",
					      "idm_individual_id",
					      "idm_version",
					      "msisdn" },
					      
				new String[] { emailAddress, idmIndividualId,
					       idmVersion, msisdn });
	}

	/**
	 * Gets the IDM IndividualId from response.
	 */
	public String getIdmIndividualId() {
		return idmIndividualId;
	}

	/**
	 * Sets the IDM IndividualId and store it in the response.
	 */
	public void setIdmIndividualId(String idmIndividualId) {
		this.idmIndividualId = idmIndividualId;
	}

	/**
	 * Sets the IDM Version from response.
	 */
	public void setIdmVersion(String idmVersion) {
		this.idmVersion = idmVersion;
	}

	/**
	 * Sets the Msisdn from response.
	 */

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * Sets the list of services that are registered into the IDM account, it
	 * will be saved afterwards in database.
	 */
	public void setRegisteredServices(List<String> registeredServices) {
		this.registeredServices = registeredServices;
	}

	/**
	 * Gets the service Id for msisdn finder service.
	 */

	public String getServiceId() {
		return serviceId;
	}

	/**
	 * Sets the service Id for msisdn finder service.
	 */

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
