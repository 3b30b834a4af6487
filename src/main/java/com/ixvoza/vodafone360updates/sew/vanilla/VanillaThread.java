package com.ixvoza.vodafone360updates.sew.vanilla;

import android.app.Application;
import android.content.Context;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.managers.DownloadStatus;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class VanillaThread {

    private HugoApplication app;

    private VanillaStateListener listener;

    /**
     * Creates a new VanillaThread.
     * 
     * @param context the context for the application
     * @param listener the listener for the state change of the vanilla thread
     */
    public VanillaThread(Context context, VanillaStateListener listener) {
        // The context must be the HugoApplication instance itself; any other Context fails this
        // cast with a ClassCastException.
        this.app = (HugoApplication) context;
        this.listener = listener;
    }

    /**
     * Reset the retries for the next operation
     * 
     * @param context
     *            the context to reset the retries
     */
    protected void resetRetries(Application context) {
        logMessage("Reseting retries for next request.");
        // Only writes when the stored count differs from 1, so repeated resets do not rewrite the
        // setting.
        int nRetries = SettingsManager.getCurrentSwRetry(context);
        if (nRetries != 1) {
            SettingsManager.setIntSetting(context, "currentswretry", 1);
        }
    }

    /**
     * Decide how is the next step for this thread.
     */
    public void decideNextStep() {

        boolean isDataEnabled = NetworkUtils.isMobileDataEnabled(app);
        boolean isRoamingBlocked = NetworkUtils.isRoamingBlocked(app);
        boolean isWifiNetwork = NetworkUtils.isWifiConnected(app);
        boolean isWifiConnected = NetworkUtils.isWifiConnected(app);
        boolean isRoaming = NetworkUtils.isNetworkRoaming2(app);

        logMessage("VANILLA: isDataEnabled: " + isDataEnabled);
        logMessage("VANILLA: isRoamingBlocked: " + isRoamingBlocked);
        logMessage("VANILLA: isWifiNetwork: " + isWifiNetwork);
        logMessage("VANILLA: isWifiConnected: " + isWifiConnected);
        logMessage("VANILLA: isNetworkRoaming: " + isRoaming);

        // Without Wi-Fi, mobile data on but roaming blocked, Wi-Fi setup is requested first.
        // The step ends there, so the listener gets only that code.
        if (!isWifiConnected && isDataEnabled && isRoamingBlocked) {
            requestWifiSetup();
            return;
        }

        // The retry count is reset both before and after the flag set download, so each request
        // starts from 1.
        resetRetries(app);
        boolean isSettingsDownloaded = SettingsManager.isFlagSetDownloadFinished(app);
        if (!isSettingsDownloaded) {
            // Need to download the settings
            boolean isDownloadSuccessful = app.getSetupWizardController().getSwDownloadManager().sendFlagSet(app);
            // A failed download ends the step with code 0. The finished flag stays unset, so the
            // next call tries again.
            if (!isDownloadSuccessful) {
                notifyListener(0);
                return;
            } else {
                logMessage("Flagset downloaded successfully");
                // The flag is set before the OEM intents are loaded and the report is sent, so these
                // run only once across calls.
                SettingsManager.setFlagSetDownloadFinished(app, true);
                SetupWizardUtils.loadOemIntents(app);

                EventWrapper event = SmapiReportingController.eligibilityCheckEvent();
                // The global switch value is reported as the string "true" or "false".
                SmapiReportingController.addPayload(event, "status",
                        SettingsManager.isGlobalSwitchOn(app) + "");

                SmapiReportingController.sendEvent(event);

            }
        }

        resetRetries(app);

        // The order of checks matters: switch off wins over browser viewed, and both win over
        // download status. Both of the first two mark the wizard as viewed with status 2.
        if (!SettingsManager.isGlobalSwitchOn(app)) {
            logMessage("Setup Wizard global switch is off.");
            SettingsManager.setBooleanSetting(app, "wizardnotificationsent", true);
            SettingsManager.setSetupWizardViewed(app, true);
            SetupWizardUtils.saveSetupStatus(app, 2);

            notifyListener(1);
        } else if (app.getSetupWizardController().getSetupWizardCommController().verifyBrowserExperience(app)) {
            logMessage("Start browser experience viewed. Proceed to Updates.");
            SettingsManager.setBooleanSetting(app, "wizardnotificationsent", true);
            SettingsManager.setSetupWizardViewed(app, true);
            SetupWizardUtils.saveSetupStatus(app, 2);

            notifyListener(4);
        } else if (app.getSetupWizardController().getSwDownloadManager().startDownload() == DownloadStatus.ALL_SUCCESSFULLY_DOWNLOADED) { // the
                                                                                                                              // download
                                                                                                                              // must
                                                                                                                              // have
                                                                                                                              // finished
            SetupWizardUtils.saveSetupStatus(app, 1);

            notifyListener(2);
        } else {
            // Any other download state falls back to Wi-Fi setup, code 3.
            requestWifiSetup();
        }
    }

    private void requestWifiSetup() {
        notifyListener(3);
    }

    private void notifyListener(int message) {
        listener.onStateChanged(message);
    }

    private void logMessage(String message) {
        Logger.log("SwVanillaThread: " + message);
    }
}
