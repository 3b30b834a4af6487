/*
 * Handles the token taken from the login page. For a non-null token it fetches MSISDN lookup data
 * through IdmLifecycleManager, reports a login-success event with the Individual ID, stores the
 * lookup results, reports the MSISDN when IP traffic and a SIM are available, and clears the
 * client registry. In either case it then hands control back to the activity's handler.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.content.Context;
import android.os.Message;

import com.ixvoza.vodafone360updates.sew.managers.IdmLifecycleManager;
import com.ixvoza.vodafone360updates.sew.database.IdmInfoTableController;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle.MsisdnFinderResponse;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

/**
 * Runnable that retrieves the authentication token.
 */
final class AuthTokenRetrieveRunnable implements Runnable {

    /**
     * Whether or not the token is null, message 2 is always sent at the end, so the activity
     * continues with the stored token.
     */
    final SetupWizardLoginAppActivity activity;
    final String token;
    final IdmInfoTableController settings;

    AuthTokenRetrieveRunnable(final SetupWizardLoginAppActivity activity, final String token,
        final IdmInfoTableController settings) {
        this.activity = activity;
        this.token = token;
        this.settings = settings;
    }

    @Override
    public void run() {
        // The Message is obtained up front so the same one is sent on both the token and no-token
        // paths.
        final Message fin = activity.handler.obtainMessage();
        if (token != null) {
            // Token retrieved successfully
            MsisdnFinderResponse response = null;
            try {
                // An encoding failure is only logged. The response stays null, which skips the
                // Individual ID override and the result storage, but the success event is still
                // sent.
                response = IdmLifecycleManager.buildTokenRequest(activity.app);
            }
            catch (final UnsupportedEncodingException e) {
                activity.logError("Error performing authentication token request.", e);
            }

            // Get the Individual ID from the settings, or from the response if it was not
            // requested.
            String iidValue = settings.getValue("idm_individual_id");
            // The stored value wins unless it is the literal notRequested. For example, a stored
            // notRequested is replaced by the response id, while a stored real id is kept even
            // when the response has one.
            if (iidValue.equals("notRequested")
                && response != null && response.getIdmIndividualId() != null) {
                iidValue = response.getIdmIndividualId();
            }

            activity.log("Individual ID retrieved: " + iidValue);

            SmapiReportingController
                    .sendEvent(SmapiReportingController
                        .universalLoginSuccessEvent(iidValue));

            // Store MSISDN from login response
            if (response != null) {
                response.storeResults(activity.app);
                if (NetworkUtils.isIpTrafficAvailable(activity.app)
                    && NetworkUtils.isSimAvailable((Context) activity.app)) {
                    SetupWizardUtils.reportMsisdn(activity.app);
                }
                // Registry data and home links are cleared only after a response was stored; with
                // a null response they stay untouched.
                activity.app.getClientRegistry().clearAllData(false);
                activity.app.getClientRegistry().resetHomeLinks();
            }
        }
        fin.what = 2;
        activity.handler.sendMessage(fin);
    }

}
