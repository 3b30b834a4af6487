/*
 * Runs a package auto-login off the UI thread. The first argument is an action code parsed as an
 * integer and the second is a package name. Only action 2 with a non-empty package name calls the
 * activity's autoLoginManager.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.AsyncTask;
import android.text.TextUtils;

class AutoLoginTask extends AsyncTask<String, Void, Boolean> {

    final SetupWizardActivationActivity activity;

    AutoLoginTask(final SetupWizardActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(final String... message) {
        // A non-numeric first argument throws NumberFormatException. With fewer than two
        // arguments, every path throws when it reads message[1].
        switch (Integer.parseInt(message[0])) {
        case 2:
            if (TextUtils.isEmpty(message[1])) {
                activity.log("Unable to start login service on IDM life cycle. No package name available. ");
            }
            else {
                activity.log("Starting auto login for service: " + message[1]);
                activity.autoLoginManager.autoLoginForPackage(activity.getApplication(), message[1]);
            }
            break;

        default:
            activity.log("Invalid action: " + message[1]);
            break;
        }
        return null;
    }
}
