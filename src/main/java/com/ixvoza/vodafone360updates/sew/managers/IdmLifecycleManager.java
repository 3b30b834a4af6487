package com.ixvoza.vodafone360updates.sew.managers;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.database.IdmInfoTableController;
import com.ixvoza.vodafone360updates.sew.data.api.response.TextResponse;
import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IdmLifecycleManager {
    
    /**
     * Updates the MSISDN information for the current SIM card (if it has changed). 
     * 
     * @param application The application.
     */
    public static void refreshMsisdnIfChanged(Application application) {
        // The network lookup in updateMsisdn runs only when the checks below ask for it.
        if (shouldRequestMsisdn(application)) {
            updateMsisdn(application);
        }
    }
    
    /**
     * Checks whether the MSISDN should be requested again. The stored IDM data is reset when the IMSI of the
     * current SIM card differs from the stored one.
     */
    public static boolean shouldRequestMsisdn(Application app) {
        boolean shouldRequestMsisdn = false;
        
        // IMSI of the current SIM card.
        String imsi = NetworkUtils.getSubscriberId(app);
        // IMSI stored at the last check.
        String imsiValue = SettingsManager.getSwImsiValue(app);
        
        // Check the imsi to be sure that is in a consistent state.
        if (imsi == null || imsi.length() == 0) {
            // getSwImsiValue must return a non-null string, with an unset value given as empty. If
            // the current IMSI is unknown but one is stored, the stored data is kept and only the
            // msisdn check decides.
            if (imsiValue.length() == 0) {
                Logger.log("IDMLifecycleManager: Unable to get the imsi of the current card.");
                
                // There is neither a current nor a stored imsi value.
                shouldRequestMsisdn = true;
            }
        } else {
            if (imsiValue.length() == 0) {
                Logger.log("IDMLifecycleManager: Imsi not set imsi("+imsi+") imsiValue(" + imsiValue +")");
                
                // No imsi value stored yet: reset the database and store the current one.
                IdmInfoTableController idmTable = ((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable();
                // Resetting before the new IMSI is stored keeps the previous SIM's data from being
                // reused. If the process stops in between, the next call sees the mismatch again
                // and resets again.
                idmTable.reset();
                
                SettingsManager.setSwImsiValue(app, imsi);
                
                shouldRequestMsisdn = true;
            } else if (!imsi.equals(imsiValue)) {
                Logger.log("IDMLifecycleManager: Imsi is not the same as the last one stored.");
                
                // The imsi has changed: reset the database and store the new value.
                IdmInfoTableController idmTable = ((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable();
                idmTable.reset();
                
                SettingsManager.setSwImsiValue(app, imsi);
                
                shouldRequestMsisdn = true;
            } else {
                Logger.log("IDMLifecycleManager: Imsi matches the one stored. imsi(" + imsi  +") imsiValue(" + imsiValue +")");
            }
        }
        
        // Check the stored Msisdn only if nothing above requires requesting it again.
        if (!shouldRequestMsisdn) {
            Logger.log("IDMLifecycleManager: Check MSISDN if available. ");
            
            String msisdn = ((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable().getValue("msisdn");
            // Only the literal "notRequested" triggers a new request. The "unableToVerify" written
            // by updateMsisdn does not, so a failed lookup is not retried until the IMSI changes.
            if ("notRequested".equals(msisdn)) {
                Logger.log("IDMLifecycleManager: Msisdn not requested, should request it again");
                shouldRequestMsisdn = true;
            } else {
                Logger.log("IDMLifecycleManager: Msisdn already requested, should not request it again"); 
            }
        }
        
        return shouldRequestMsisdn;
    }
    
    /**
     * Stores the msisdn of the last text response ("unableToVerify" if there is none) and the SIM country
     * code as opco.
     */
    public static void updateMsisdn(Application app) {
        Logger.log("IDMLifecycleManager: Updating msisdn");
        
        TextResponse response = ((HugoApplication) app).getSetupWizardController().getSetupWizardCommController().detectMsisdn();

        IdmInfoTableController idmTable = ((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable();
        
        // A null or empty answer is stored as "unableToVerify", so the msisdn is never left empty
        // by this method.
        if (response != null && !TextUtils.isEmpty(response.getText())) {
            idmTable.setValue("msisdn", response.getText());
        } else {
            idmTable.setValue("msisdn", "unableToVerify");
        }
        
        TelephonyManager telephonyManager = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = telephonyManager.getSimCountryIso();
        // An empty country code is stored as an empty opco. Otherwise it is upper-cased, for
        // example "de" -> "DE".
        if (countryCode != null) {
            idmTable.setValue("opco", countryCode.toUpperCase());
        }
    }
    
	public static MsisdnFinderResponse buildTokenRequest(Application app) throws UnsupportedEncodingException {
	    String authenticationToken = ((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable().getAuthenticationToken();

		MsisdnFinderResponse response = null;
		// The stored authentication token must be non-null, because URLEncoder.encode throws on
		// null.
		String encodedtoken = URLEncoder.encode(authenticationToken, "UTF-8");
		response = ((HugoApplication) app).getSetupWizardController().getLifecycleController().requestAuthToken(encodedtoken);
		return response;
	}
        
    /**
     * Checks if a msisdn is available. Returns false if the IMSI of the current SIM card is unknown or differs from
     * the stored one, in which case the stored IDM data is reset.
     */
    public static boolean isMsisdnAvailable(Application app) {
        // This has the same IMSI side effects as shouldRequestMsisdn. Calling both in a row resets
        // the table at most once, since the first call stores the new IMSI.
        boolean shouldRequestMsisdn = false;
        
        // IMSI of the current SIM card.
        String imsi = NetworkUtils.getSubscriberId(app);
        // IMSI stored at the last check.
        String imsiValue = SettingsManager.getSwImsiValue(app);
        
        // Check the imsi to be sure that is in a consistent state.
        if (imsi == null || imsi.length() == 0) {
            if (imsiValue.length() == 0) {
                Logger.log("Agent: Unable to get the imsi of the current card.");
                
                // There is neither a current nor a stored imsi value.
                shouldRequestMsisdn = true;
            }
        } else {
            if (imsiValue.length() == 0) {
                Logger.log("Agent: Imsi not set imsi("+imsi+") imsiValue(" + imsiValue +")");
                
                // No imsi value stored yet: reset the database and store the current one.
                IdmInfoTableController idmTable = ((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable();
                idmTable.reset();
                
                SettingsManager.setSwImsiValue(app, imsi);
                
                shouldRequestMsisdn = true;
            } else if (!imsi.equals(imsiValue)) {
                Logger.log("Agent: Imsi is not the same as the last one stored.");
                
                // The imsi has changed: reset the database and store the new value.
                IdmInfoTableController idmTable = ((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable();
                idmTable.reset();
                
                SettingsManager.setSwImsiValue(app, imsi);
                
                shouldRequestMsisdn = true;
            } else {
                Logger.log("Agent: Imsi matches the one stored imsi(" + imsi  +") imsiValue(" + imsiValue +")");
            }
        }
        
        // Check the stored Msisdn only if nothing above requires requesting it again.
        if (!shouldRequestMsisdn) {
            Logger.log("Agent: Get valid MSISDN if available. ");
            
            IdmInfoTableController idmTable = ((HugoApplication) app).getSetupWizardController().getDatabaseController().getIdmInfoTable();
            // A missing table counts as having no msisdn.
            if (idmTable == null) {
                Logger.log("IDMLifecycleManager: Msisdn not requested, should request it again");
                shouldRequestMsisdn = true;
            } else if (!idmTable.hasMsisdn()) {
                Logger.log("IDMLifecycleManager: Msisdn not requested, should request it again");
                shouldRequestMsisdn = true;
            } else {
                Logger.log("IDMLifecycleManager: Msisdn already requested, should not request it again"); 
            }
        }
        
        // Inverted: true only when the IMSI check passes and the table reports a msisdn.
        return !shouldRequestMsisdn;
    }
}
