package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvoza.vodafone360updates.sew.managers.IdmLifecycleManager;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

/**
 * Checks the mobile data connection and requests the MSISDN again when it
 * does not exist yet.
 */
class MsisdnUpdateTask extends AsyncTask<Void, Void, Void> {
    
    private final SetupWizardSummaryActivity activity;
    
    MsisdnUpdateTask(final SetupWizardSummaryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(final Void... params) {
        
        activity.log("Is mobile data enabled and connected?");
        
        // The MSISDN is requested only over mobile data, and only when no other network is active.
        if (NetworkUtils.isMobileDataEnabled((Context) activity.app) && !NetworkUtils.isWifiActive(activity.app)) {
            // Data is enabled.
            activity.log("Is mobile data enabled and connected? Yes. Update Msisdn");
            
            if (!activity.app.getSetupWizardController().getDatabaseController().getIdmInfoTable().hasMsisdn()) {
                activity.log("Msisdn does not exist. Request it again");
                
                IdmLifecycleManager.refreshMsisdnIfChanged(activity.app);
                
                // Request an MSISDN retrieval in async mode, to avoid taking this
                // chance as granted.
                SetupWizardUtils.reportMsisdnAsync(activity.app);
            } else {
                activity.log("Msisdn already exists. Do nothing.");
            }
        } else {
            // Data is disabled or another network is active.
            activity.log("Other network is active or data is disabled.");
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(final Void result) {
    	activity.proceed();
    }
}
