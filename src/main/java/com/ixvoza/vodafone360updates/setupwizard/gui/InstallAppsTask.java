/*
 * Starts installation of the selected services on a background thread, using the service list and
 * agent obtained from the activity. It returns the agent's result, or false.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.AsyncTask;

import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;

import java.util.List;

/**
 * Task that triggers the installation of the applications.
 */
class InstallAppsTask extends AsyncTask<Void, Void, Boolean> {

    final SetupWizardActivationActivity activity;

    InstallAppsTask(final SetupWizardActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(final Void... arg0) {
        // The list is fetched before the agent check and must be non-null, since isEmpty is called
        // on it whenever the agent exists.
        final List<String> mAppsToInstall = activity.getServicesToInstall(true);
        final SetupWizardAgent agent = activity.serviceStarter.getService2();

        if (agent == null) {
            activity.log("agent instance is null.");
        }
        else if (mAppsToInstall.isEmpty()) {
            activity.log("applications list is empty.");
        }
        else if (agent != null && (mAppsToInstall.isEmpty() == false)) {
            activity.log("agent will start Setup Wizard installations: " + mAppsToInstall);
            return agent.installApplications2(mAppsToInstall, activity);
        }

        // Reached when the agent is null or nothing is selected; both cases return false.
        return false;
    }
}
