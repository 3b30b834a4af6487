/*
 * Groups several setup-wizard server calls that share one pattern: build a request from the
 * inherited settings, execute it, and parse the reply with the inherited context, returning null
 * (or false) when execution fails. Two calls add guards before any network traffic: the
 * start-status check needs an msisdn stored in the application's IDM info table, and msisdn
 * detection is skipped while the device is on Wi-Fi. The methods keep no state of their own beyond
 * the parent controller's fields, and none depends on another being called first.
 */
package com.ixvoza.vodafone360updates.http.engine;

import android.app.Application;
import android.content.Context;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.database.IdmInfoTableController;
import com.ixvoza.vodafone360updates.sew.request.MsisdnDetectionRequest;
import com.ixvoza.vodafone360updates.sew.requests.CopyTextsRequest;
import com.ixvoza.vodafone360updates.sew.requests.FlagSetRequest;
import com.ixvoza.vodafone360updates.sew.requests.IngredientsRequest;
import com.ixvoza.vodafone360updates.sew.requests.SetupWizardStartStatusRequest;
import com.ixvoza.vodafone360updates.sew.data.api.response.TextResponse;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.CopyTextsResponse;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagResponse;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagSetResponse;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class CommunicationController2 extends CommunicationController {

	public CommunicationController2(Context context, String msisdn) {
		super(context, msisdn);
	}

	/**
	 * requests flagset info.
	 * 
	 * @return the flagset response
	 */
	public FlagSetResponse requestFlagSet() {
		Logger.log("CommunicationController: Issue flag set request.");
		FlagSetRequest flagSetRequest = new FlagSetRequest(settings);

		if (flagSetRequest.execute()) {
			return (FlagSetResponse) flagSetRequest.parse(context);
		} else {
			return null;
		}
	}

	/**
	 * requests ingredients
	 * 
	 * @return the ingredients response
	 */
	public IngredientsResponse requestIngredients() {

		Logger.log("CommunicationController: Issue Ingredients request");

		IngredientsRequest ingredientsRequest = new IngredientsRequest(settings);

		if (ingredientsRequest.execute()) {
			return (IngredientsResponse) ingredientsRequest.parse(context);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Requests the setup wizard start status, if it has not been seen it returns false
	 * 
	 * @return whether the start was already seen
	 */
	public boolean verifyBrowserExperience(Application application) {
		Logger.log("CommunicationController: Issue Start Browser Experience Verification");
		// The cast assumes the passed Application is the app's HugoApplication; any other
		// Application subclass makes this line throw ClassCastException.
		HugoApplication hugoApplication = (HugoApplication) application;
		IdmInfoTableController idmInfoTable = hugoApplication.getSetupWizardController().getDatabaseController().getIdmInfoTable();
		String msisdn = idmInfoTable.getValue("msisdn");
		
		boolean toReturn = false;
		
		// The msisdn value is read before this check but used only after it, so the request is
		// never built without a stored msisdn.
		if (!idmInfoTable.hasMsisdn()) {
			Logger.log("CommunicationController: Msisdn does not exist. Do not make the request. Return false.");
			return toReturn;
		}
		
		SetupWizardStartStatusRequest setupWizardStatusRequest = new SetupWizardStartStatusRequest(settings, msisdn);
		
		if (!setupWizardStatusRequest.execute()) {
			Logger.log("CommunicationController: request was not successful. Returning false");
			return toReturn;
		}
		
		// The parsed result is null-checked below, so a null parse counts the same as a start that
		// was not yet seen.
		FlagResponse response = (FlagResponse) setupWizardStatusRequest.parse(context);
		
		Logger.log("CommunicationController: start status response: " + 
				(null != response ? response.getEnabled() : null));
		
		// Only a non-null response with enabled set yields true; a missing msisdn, a failed
		// request, and a disabled or null response all yield false.
		if (null != response && response.getEnabled()) {
			Logger.log("CommunicationController: start was already seen. Return true.");
			toReturn = true;
		} else {
			Logger.log("CommunicationController: Start was not yet seen. Return false.");
		}
		
		
		return toReturn;
	}

	/**
	 * Requests copy texts from the lifecycle API
	 * 
	 * @return copy textes response
	 */
	public CopyTextsResponse requestCopyTexts() {

		Logger.log("CommunicationController: Issue copy texts request.");

		CopyTextsRequest request = new CopyTextsRequest(settings);

		if (request.execute()) {
			return (CopyTextsResponse) request.parse(context);
		} else {
			return null;
		}
	}

	/**
	 * requests the msisdn detection; will not request when wifi is on.
	 * 
	 * @return the detection response, or null
	 */
	public TextResponse detectMsisdn() {
		// On Wi-Fi the method falls through to the final return null without sending anything, so
		// callers cannot tell a skipped detection from a failed one.
		if (NetworkUtils.isWifiConnected(context)) {
			Logger.log("CommunicationController: Issue MSISDN detection. Wifi connection, not request");
		} else {
			Logger.log("CommunicationController: Issue MSISDN detection.");
			MsisdnDetectionRequest msisdnDetection = new MsisdnDetectionRequest(settings);
			if (msisdnDetection.execute()) {
				return (TextResponse) msisdnDetection.parse(context);
			} else {
				return null;
			}
		}
		return null;
	}
}
