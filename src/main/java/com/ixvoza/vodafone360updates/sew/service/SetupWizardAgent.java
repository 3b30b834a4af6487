package com.ixvoza.vodafone360updates.sew.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.BaseAgent;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;
import com.ixvoza.vodafone360updates.installer.InstallerObject;
import com.ixvoza.vodafone360updates.installer.InstallerUtils;
import com.ixvoza.vodafone360updates.receivers.ConnectivityBroadcastReceiver;
import com.ixvoza.vodafone360updates.receivers.SIMBroadcastReceiver;
import com.ixvoza.vodafone360updates.sew.database.tables.CopyTextsTableController;
import com.ixvoza.vodafone360updates.sew.database.tables.ServiceTableController;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SetupWizardState;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.http.engine.CommunicationController2;
import com.ixvoza.vodafone360updates.sew.requests.CopyTextsRequest;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.CopyTextsResponse;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardWelcomeActivity;
import com.ixvoza.vodafone360updates.sew.installer.SetupWizardInstaller;
import com.ixvoza.vodafone360updates.sew.managers.DownloadStatus;
import com.ixvoza.vodafone360updates.sew.managers.IdmLifecycleManager;
import com.ixvoza.vodafone360updates.sew.managers.SetupWizardDownloadManager;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetupWizardAgent extends BaseAgent implements InstallerListener {

    /**
     * An indicator if Setup Wizard is running.
     */
    private boolean setupWizardRunning = false;

    /**
     * Manager to download the Setup Wizard data.
     */
    private SetupWizardDownloadManager downloadManager;

    /**
     * Communication controller of the Setup Wizard.
     */
    private CommunicationController2 communicationController;

    /**
     * Controller for the CopyTexts table.
     */
    private CopyTextsTableController copyTexts;

    /**
     * Defines if a Setup Wizard alarm was scheduled.
     */
    private Intent nextAlarmIntent;

    /**
     * The binder implementation used to receive operation to perform on this agent by other application
     * components.
     */
    private final IBinder binder = new AgentBinder(this);

    /**
     * Installer listener.
     */
    private InstallerListener installerListener;

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {

        logMessage("Binding with intent => " + (intent == null ? "null" : intent.toString()));

        initialize();

        return binder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onUnbind(Intent intent) {

        super.onUnbind(intent);

        // True asks the system to call onRebind for later binds.
        return true;
    }

    /**
     * Returns the asset path of the copy texts file for the given operator, or null if there is none.
     */
    public static String findCopyTextsFile(Context context, String operatorName) {

        String filename = null;

        if (operatorName != null) {

            // The name is lower-cased to match the asset file name; a null operator leaves the
            // filename null, which no asset name matches.
            filename = "copytexts_" + operatorName.toLowerCase() + ".xml";
        }

        String[] files;

        try {

            //get all assets from the specified directory
            String basePath = "sw_data/copytexts";

            files = context.getResources().getAssets().list(basePath);
            List<String> listFiles = Arrays.asList(files);

            // Returns a path relative to the assets root. A failed listing returns null.
            if (listFiles != null && listFiles.contains(filename)) {

                //found file
                return basePath + "/" + filename;
            }
        } catch (IOException e) {}

        return null;
    }

    protected InstallerListener getInstallerListener() {
        return installerListener;
    }

    protected void setInstallerListener(InstallerListener listener) {

        //make sure that we don't set SetupWizardAgent as the listener
        if (listener != this) installerListener = listener;
        else installerListener = null;
    }

    /**
     * Initializes the {@link #copyTexts}, {@link #communicationController} and {@link #downloadManager}
     * objects.
     */
    @Override
    public void initialize() {

        logMessage("Initializing...");

        // Each member is created only if missing, so repeated binds reuse the existing objects.
        if (communicationController == null) {

            communicationController = app.getSetupWizardController().getSetupWizardCommController();
            logMessage("SetupWizard communication controller was created.");
        }

        if (copyTexts == null) {

            copyTexts = app.getSetupWizardController().getDatabaseController().getAccessPointTable();
        }

        if (downloadManager == null) {

            downloadManager = app.getSetupWizardController().getSwDownloadManager();
        }

        logMessage("Initialization complete!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getServiceName() {
        return "SetupWizardAgent";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleIntent(Intent intent) {

        if (intent == null) {

            logMessage("Received null intent");
            return;
        }

        String action = intent.getAction();

        logMessage("called handleCommand() with action: " + action);

        switch (action) {

            /** Boot event. */
            case "com.ixvoza.vodafone360updates.intent.action.SERVICE":

                logMessage("Boot event received.");

                if (!logEnabled) {

                    logMessage("Received boot event, but client is Vanilla. Do nothing.");
                    shutdown();

                } else {

                    // isSetupWizardPending is used throughout to mean the wizard is done; every
                    // branch that sees it true stops work.
                    if (SettingsManager.isSetupWizardPending(app) || SetupWizardUtils.isSetupWizardExpired(app)) {

                        logMessage("Setup Wizard status is DONE or sw days limit has passed. Do nothing");
                        shutdown();

                    } else {

                        if (SetupWizardUtils.hasReminder(app)) {

                            logMessage("A previous remind me later alarm is already defined. Let's create the alarm for it.");

                            long reminderTimestamp = SetupWizardUtils.getReminderTimestamp(app);

                            // -1 means a reminder flag exists without a stored timestamp. Forcing
                            // the flag lets showNonHappyPathNotification bypass the reminder time
                            // check.
                            if (reminderTimestamp == -1) {

                                //No reminder timestamp available, force the notification to be shown
                                SettingsManager.setBooleanSetting(app, "force_show_notification", true);

                            } else {

                                //Schedule the reminder
                                scheduleReminder(reminderTimestamp);
                            }

                        } else {

                            // Forced, so an alarm instance left over from before boot is replaced.
                            scheduleRetryAlarm(true);
                        }

                        verifyConnection();
                    }
                }
                break;

            /** A scheduled Setup Wizard retry alarm has fired. */
            case "com.ixvoza.vodafone360updates.intent.action.SW_ALARM":

                logMessage("Received a Setup Wizard alarm. Will send the Setup Wizard notification if possible. ");

                //null out the pending alarm
                nextAlarmIntent = null;

                if (SettingsManager.isSetupWizardPending(app)) {

                    //Make sure the non-happy-path notification is removed
                    logMessage("Setup Wizard is already done. Do nothing.");
                    cancelNonHappyPathNotification();
                    shutdown();

                } else if (SetupWizardUtils.isSetupWizardExpired(app)) {

                    logMessage("Time space to show the Setup Wizard has passed. Will define setup Wizard as viewed and notifications as sent. ");
                    terminateSetupWizard();
                    shutdown();

                } else {

                    //schedule next retry interval alarm
                    scheduleRetryAlarm(true);

                    // Defaults to true. Senders can set false to retry without advancing the
                    // backoff curve.
                    boolean increaseRetries = intent.getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.INCREASE_RETRIES", true);

                    if (increaseRetries) {

                        //increment number of retries
                        SettingsManager.incrementSwRetry(app);
                    }

                    verifyConnection();
                }
                break;

            /** It is time to show the remind-me-later notification. */
            case "com.ixvoza.vodafone360updates.intent.action.ACTION_SHOW_REMIND_ME_LATER_NOTIFICATION":

                logMessage("Show remind me later notification.");

                if (SetupWizardUtils.isSetupWizardExpired(app)) {

                    logMessage("Time space to show the Setup Wizard has passed. Will define setup Wizard as viewed and notifications as sent. ");
                    terminateSetupWizard();
                    shutdown();

                } else {

                    int currentReminderNumber = SettingsManager.getIntValue(app, "current_reminder_number");
                    // Only logged here. showNonHappyPathNotification reads the same index to drop
                    // the remind-me-later button on the last reminder.
                    boolean reminderOutOfRange = SettingsManager.isReminderIndexOutOfRange(app, currentReminderNumber);

                    logMessage("Is reminder " + currentReminderNumber + " of " + SettingsManager.getReminderCount(app) + " the last one?: " + reminderOutOfRange);

                    verifyConnection();
                }
                break;

            /** A connectivity changed event has been received. Check if there is a connection. */
            case "com.smartnetwork.action.CONNECTIVITY_CHANGED":
            case "com.ixvoza.vodafone360updates.intent.action.CONNECTIVITY_CHANGED":

                if (logEnabled) {

                    if (SettingsManager.isSetupWizardPending(app)) {

                        logMessage("Setup Wizard is done. Do nothing after connectivity change.");
                        shutdown();

                    } else if (SetupWizardUtils.isSetupWizardExpired(app)) {

                        logMessage("Time space to show the Setup Wizard has passed. Will define setup Wizard as viewed and notifications as sent. ");
                        terminateSetupWizard();
                        shutdown();

                    } else {

                        //On the first time change after more than five minutes since boot, record the first boot timestamp
                        if (SettingsManager.getBooleanSetting(app, "firsttimechange") && app.getElapsedSinceFirstBoot() > 300000L) {

                            SettingsManager.setBooleanSetting(app, "firsttimechange", false);
                            recordFirstBootTime();
                        }

                        // Not forced, so an alarm already scheduled by this instance is kept.
                        scheduleDefaultRetry();
                        verifyConnection();
                    }
                }
                break;

            /** Received when the SIM state changes. */
            case "com.ixvoza.vondafone360updates.intent.action.SIM_STATE_CHANGED":

                String simStatus = (String) intent.getExtra("com.ixvoza.vodafone360updates.intent.extra.SIM_STATE");

                logMessage("SIM card status has changed: " + simStatus);

                if (SettingsManager.isSetupWizardPending(app)) {

                    //Disable the SIM listener so we don't process this unnecessarily
                    setSimListenerEnabled(false);

                    shutdown();

                } else if ("ABSENT".equals(simStatus)) {

                    logMessage("SIM card is absent. Wait until it is ready.");

                    //Clean the non-happy-path notification
                    cancelNonHappyPathNotification();

                    //Cancel next alarm
                    cancelNextAlarm();

                    shutdown();

                } else if ("LOADED".equals(simStatus)) {

                    logMessage("SIM card is ready. Schedule next alarm.");

                    // The IMSI change is read before checkImsiChange, because that method saves
                    // the new IMSI and a later check would report no change.
                    boolean changed = SetupWizardUtils.hasImsiChanged(app);

                    checkImsiChange();

                    if (changed) {

                        logMessage("Imsi has changed. Update log");

                        //clean-up the imsi dependent data
                        SettingsManager.clearFlag(app, "wizardnotificationsent");
                        // These flags are cleared regardless of whether the wizard was viewed.
                        // checkImsiChange resets the rest only when it was not viewed.
                        SettingsManager.clearFlag(app, "setupwizardviewed");
                    }

                    scheduleDefaultRetry();

                    // Starts the agent again on the new SIM. This case does not call shutdown.
                    new AgentStarter(this).start();
                }
                break;

            case "com.ixvoza.vodafone360updates.intent.action.ACTION_REMIND_ME_LATER":

                SetupWizardUtils.closeSystemDialogs(app);

                //Cancel the non-happy-path notification
                cancelNonHappyPathNotification();

                //Switch back the wizard notification sent status so it can trigger a non happy path again
                SettingsManager.setBooleanSetting(app, "wizardnotificationsent", false);

                //Get the current remind me later number
                int currentReminderNumber = SettingsManager.getIntValue(app, "current_reminder_number");

                //If it was the first remind me later, set this number to zero
                if (currentReminderNumber == -1) {

                    currentReminderNumber = 0;
                }

                //Increment the remind me later number
                currentReminderNumber++;

                logMessage("Current reminder: " + currentReminderNumber);

                //Update the reminder number
                SettingsManager.setIntSetting(app, "current_reminder_number", currentReminderNumber);

                //Get the days that we have to wait before showing the reminder notification again
                int days = SettingsManager.getReminderTimeout(app, currentReminderNumber);

                logMessage("Number of days for current reminder: " + days);

                // A timeout of zero or less means no more reminders are configured. No alarm is
                // set then, and the notification stays cancelled.
                if (days > 0) {

                    //Get the reminder time stamp
                    long reminderTime = SetupWizardUtils.computeReminderTime((Application) app, days);

                    //Schedule the reminder notification
                    scheduleReminder(reminderTime);

                    //Send statistics for the remind me later.
                    EventWrapper reminderEvent = SmapiReportingController.remindLaterEvent(currentReminderNumber, days);
                    SmapiReportingController.sendEvent(reminderEvent);

                } else {

                    logMessage("Cannot schedule remind-me-later notification again...");
                }
                break;

            case "com.ixvoza.vodafone360updates.intent.action.ACTION_NOTIFICATION_START_BUTTON":

                logMessage("Start button in non happy path notification was pressed.");

                SmapiReportingController.sendEvent(
                        SmapiReportingController.startWizardClickEvent()
                );

                //Close system dialogs
                SetupWizardUtils.closeSystemDialogs(app);

                //Start the setup wizard activity
                startActivity(createWelcomeIntent());

                //shutdown processing
                shutdown();
                break;

            // Also spelled differently from the other action strings.
            case "com.ixvoza.vondafone360updates.intent.action.CANCEL_NHP_NOTIFICATION":

                cancelNonHappyPathNotification();
                shutdown();
                break;

            /** The time has been changed. */
            case "com.ixvoza.vodafone360updates.intent.action.TIME_CHANGED":

                //On the first time change after more than five minutes since boot, record the first boot timestamp
                if (SettingsManager.getBooleanSetting(app, "firsttimechange") && app.getElapsedSinceFirstBoot() > 300000L) {

                    SettingsManager.setBooleanSetting(app, "firsttimechange", false);

                    long timeChanged = intent.getLongExtra("com.ixvoza.vodafone360updates.intent.extra.TIME_CHANGE", -1L);
                    long elapsedTime = intent.getLongExtra("com.ixvoza.vodafone360updates.intent.extra.ELAPSED_TIME_CHANGE", -1L);

                    // -1 means the extra was missing. Both values are needed to compute the first
                    // boot time.
                    if (timeChanged != -1 && elapsedTime != -1) {

                        setFirstBootTimestamp(timeChanged, elapsedTime);
                    }
                }

                shutdown();
                break;

            case "com.ixvoza.vodafone360updates.intent.action.ACTION_NOTIFICATION_REMOVED":

                String notificationType = intent.getStringExtra("com.ixvoza.vodafone360updates.intent.extra.NOTIFICATION_TYPE");

                logMessage("Notification removed: " + notificationType);

                if ("RESUME_WIZARD".equals(notificationType)) {

                    logMessage("Because the notification was removed, let's cancel setup wizard.");

                } else {

                    logMessage("Non happy path notification was removed. Cancel setup wizard.");
                }

                // A missing NOTIFICATION_TYPE extra makes toLowerCase throw before the wizard is
                // terminated.
                SmapiReportingController.sendEvent(SmapiReportingController.notificationSwipedEvent(notificationType.toLowerCase()));

                //we have to cancel the Setup Wizard
                terminateSetupWizard();
                shutdown();
                break;

            // Spelled differently from the other action strings. This case does not call shutdown.
            case "com.ixvoza.vodafone360upadtes.intent.action.ACTION_REMOVE_KEEP_ALIVE":

                //stop keep alive
                stopKeepAliveNotification();
                break;

            case "com.ixvoza.vodafone360updates.intent.action.MANUFACTURER_WIZARD_END":
            case "com.ixvoza.vodafone360updates.intent.action.OEM_WIZARD_FINISHED":

                logMessage("Received intent from finished OEM wizard. ");

                boolean isValid = false;

                //check if we have a list of oem wizard intents
                String[] oemWizardIntents = SettingsManager.getOemWizardIntents(app);

                //get broadcast intent from the intent received
                String broadcastAction = intent.getStringExtra("extra_oem_wizard_finished_action");

                // With no configured list, or with no action extra, any OEM-finished broadcast is
                // accepted.
                if (oemWizardIntents != null && broadcastAction != null) {

                    logMessage("Checking if [" + broadcastAction + "] is a valid intent. ");

                    for (String item : oemWizardIntents) {

                        logMessage("Comparing to [" + item + "]. ");

                        if (broadcastAction.equals(item)) {

                            //set the valid flag and break the cycle
                            isValid = true;
                            break;
                        }

                    }

                } else {

                    //if there is not a list of OEM intents, mark the broadcast as valid
                    isValid = true;

                }

                //if it is not a valid oem finished wizard broadcast, do not continue
                if (!isValid) {

                    logMessage("Broadcast intent is not valid to start Setup Wizard. ");

                } else {

                    logMessage("Intent broadcast received is valid. ");

                    //Save the intent broadcast received
                    EventWrapper oemTriggerEvent = SmapiReportingController.oemTriggerReceivedEvent();

                    // Reports the received action when the broadcast has no action extra.
                    if (broadcastAction == null || broadcastAction.equals("")) {

                        broadcastAction = action;
                    }

                    SmapiReportingController.addPayload(oemTriggerEvent, "intent", broadcastAction);
                    SmapiReportingController.sendEvent(oemTriggerEvent);

                    if (!logEnabled) {

                        logMessage("This is Vanilla version so ignore Wizard Finished events.");

                    } else {

                        if (SettingsManager.isOemWizardFinished(app)) {

                            logMessage("OEM Wizard already received. Do not launch Setup Wizard.");

                        } else {

                            // The flag is set before the checks below, so later OEM broadcasts are
                            // ignored even if this one could not launch the wizard.
                            SettingsManager.setBooleanSetting(app, "oemwizardfinished", true);

                            if (SettingsManager.isSetupWizardPending(app)) {

                                logMessage("Setup Wizard is already done. Do nothing.");

                                //Clean the non-happy-path and keep alive notifications
                                cancelNonHappyPathNotification();
                                stopKeepAliveNotification();

                                shutdown();

                            } else if (!SettingsManager.isSetupWizardCompleted(app)) {

                                logMessage("SW is not ready. Do nothing.");

                            } else if (!NetworkUtils.isSimAvailable(app)) {

                                logMessage("The SIM card is not ready Do not show Setup Wizard.");

                                //Enable the SIM listener so we are notified when the SIM card is ready
                                setSimListenerEnabled(true);

                                //Clean the non-happy-path notification
                                cancelNonHappyPathNotification();

                                //Cancel next alarm
                                cancelNextAlarm();

                                shutdown();

                            } else if (SettingsManager.isSetupWizardViewed(app)) {

                                logMessage("Setup Wizard Wizard already shown.");
                                shutdown();

                            } else if (SettingsManager.isFlagSetDownloadFinished(app) && SettingsManager.isGlobalSwitchOn(app)) {

                                logMessage("Current setupWizard Status: " + SettingsManager.getSetupWizardStatus(app));

                                logMessage("Starting Setup Wizard.");

                                SettingsManager.setSewCurrentType(app, "happyPath");

                                //send statistics which say that the Setup Wizard was started.
                                SmapiReportingController.sendEvent(SmapiReportingController.startHappyPathEvent());

                                // Always false here, because the enclosing branch already required
                                // isSetupWizardCompleted.
                                if (!SettingsManager.isSetupWizardCompleted(app)) {

                                    verifyConnection();

                                } else {

                                    //The data is ready to start the setup wizard.
                                    Intent setupWizardWelcomeIntent = new Intent(this, SetupWizardWelcomeActivity.class);
                                    setupWizardWelcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(setupWizardWelcomeIntent);

                                    shutdown();
                                }

                            } else {

                                logMessage("Flag set available: " + SettingsManager.isFlagSetDownloadFinished(app));
                                logMessage("Global Switch: " + SettingsManager.isGlobalSwitchOn(app));
                            }
                        }
                    }

                }
                break;

            case "com.ixvoza.vodafone360updates.intent.action.ENABLE_CONNECTIVITY_CHANGE":

                // Enables the receiver only when logEnabled is false.
                if (!logEnabled) {

                    setConnectivityListenerEnabled(true);
                }
                break;

            case "android.intent.action.PACKAGE_ADDED":
            case "android.intent.action.PACKAGE_REPLACED":
            case "android.intent.action.PACKAGE_REMOVED":

                // The first break ends the switch early; both paths exit the switch.
                if (!SettingsManager.isSetupWizardPending(app)) {

                    handlePackageEvent(intent, action);
                    break;
                }
                break;

            default:

                logMessage("received unknown action " + action);

        }

    }

    private void handlePackageEvent(Intent intent, String action) {

        // Strips the "package:" scheme from the data URI to get the package name. getDataString
        // returns null when the intent has no data, and this line would then throw.
        String packageName = intent.getDataString().replaceFirst("package:", "");

        // The null check never fires for a null data string, because replaceFirst has already been
        // called on it. Only empty or blank names are caught here.
        if (packageName == null || packageName.trim().isEmpty()) {
            logMessage("invalid package name: " + packageName);
            return;

        } else {

            ServiceTableController serviceTableController = app.getSetupWizardController().getDatabaseController().getServiceListTable();

            //the package is neither a SeW service nor this application
            if (serviceTableController.getServiceByPackageName(packageName) == null) {

                if (!getPackageName().equals(packageName)) {

                    logMessage("package name: " + packageName + " not found in SeW services...");
                    return;
                }

            }

            //Update the installed version of the service
            updateInstalledVersion(packageName);

            InstallationInfo info = app.getInstallerManager().findInstallerInfo(packageName);

            // With no tracked installation, the flags are built from the broadcast action alone.
            if (info == null) {

                info = new InstallationInfo();
                info.packageName = packageName;

                info.isUninstall = "android.intent.action.PACKAGE_REMOVED".equals(action);

                info.isUpdate = "android.intent.action.PACKAGE_REPLACED".equals(action);

            } else if (info.callbackClass == SetupWizardInstaller.class) {

                //ignore
                logMessage("ignoring package update event (" + packageName + " / " + action + "). SeW is notified by the installer...");
                return;
            }

            //this application was updated
            if (getPackageName().equals(info.packageName) && info.isUpdate) {

                // Resets the wizard only if it was neither viewed nor notified. A user who already
                // saw it keeps their state after a self-update.
                if (!SettingsManager.isSetupWizardViewed(app) && !SettingsManager.isWizardNotificationSent(app)) {

                    logMessage("This was a preloaded auto-update. Set time out alarm to show Setup Wizard notification.");

                    //Mark the upgrade as complete so the Setup Wizard processing knows about it
                    SettingsManager.setBooleanSetting(app, "upgrade_complete", true);

                    logMessage("This was an auto-upgrade during SetupWizard. Set flag set finish to false so that we download it again");
                    SettingsManager.setFlagSetDownloadFinished(app, false);

                    //Update the first boot time
                    logMessage("Reset first boot timestamp");
                    // -1 marks the first boot time as unrecorded, so recordFirstBootTime below or
                    // the next time change can set it again.
                    SettingsManager.setIntSetting(app, "firstboottime", -1);
                    // Restores the wizard window and the retry curve parameters after an
                    // auto-update. These are the values the logistic retry formula uses.
                    SettingsManager.setIntSetting(app, "sw_day_limit", 30);

                    //Reset the SW retry params to their initial values
                    SettingsManager.setIntSetting(app, "retry_min_interval", 180);
                    SettingsManager.setIntSetting(app, "retry_max_interval", 2500);
                    SettingsManager.setIntSetting(app, "retry_x_factor", 30);
                    SettingsManager.setIntSetting(app, "retry_break_even", 150);

                    //if more than 5 min passed since we have booted
                    if (app.getElapsedSinceFirstBoot() > 300000L) {

                        recordFirstBootTime();

                    } else {

                        SettingsManager.setBooleanSetting(app, "firsttimechange", true);
                    }

                    //request language from network
                    CopyTextsTableController copyTexts = app.getSetupWizardController().getDatabaseController().getAccessPointTable();
                    copyTexts.setLanguageFromNetwork();

                    //Remove apk files
                    InstallerUtils.removeApkFiles(app);
                }

                EventWrapper installSilentEvent = SmapiReportingController.installApplicationEvent("SetupWizard", "setup-wizard");
                SmapiReportingController.addPayload(installSilentEvent, "package_name", packageName);
                SmapiReportingController.addPayload(installSilentEvent, "service_name", "Updates");
                SmapiReportingController.addPayload(installSilentEvent, "error", "none");
                SmapiReportingController.addPayload(installSilentEvent, "user_experience", "silent");
                SmapiReportingController.addPayload(installSilentEvent, "installation_type", "update");
                SmapiReportingController.sendEvent(installSilentEvent);

                logMessage("This was a preloaded auto-update. Relaunching Setup Wizard.");

                //Re-trigger Setup Wizard
                SetupWizardUtils.triggerAlarm(app);

                shutdown();
            }
        }
    }

    /**
     * Schedules a reminder so the notification is displayed again at the given time.
     *
     * @param reminderTime Timestamp to set the reminder.
     */
    private void scheduleReminder(long reminderTime) {

        //Save the reminder timestamp
        SettingsManager.setLongSetting(app, "current_reminder_timestamp", reminderTime);

        logMessage("The next reminder will be sent on: " + Logger.dateFormat.format(reminderTime) + " timestamp: " + reminderTime);

        //Create the intent to send to the service on the required time-stamp
        Intent intent = new Intent(app, SetupWizardAgent.class);
        intent.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_SHOW_REMIND_ME_LATER_NOTIFICATION");

        // Request code 0 with FLAG_UPDATE_CURRENT makes each new reminder replace the previous
        // pending one.
        PendingIntent reminderService = PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        ((AlarmManager) app.getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, reminderTime, reminderService);

    }

    /**
     * Shuts down this agent.
     */
    @Override
    protected void shutdown() {

        logMessage("Stopping.");

        setupWizardRunning = false;
        // The preloaded auto-update flag is cleared on every stop, so a stopped agent never blocks
        // verifyConnection.
        SettingsManager.setPreloadedAutoUpdate(app, false);

        //if installed in system or the Setup Wizard is done, re-enable the connectivity listener
        if (app.isSystemClient() || SettingsManager.isSetupWizardPending(app)) {
            setConnectivityListenerEnabled(true);
        }

        stopKeepAliveNotification();

        stopSelf();
    }

    /* AGENT LOGIC */

    private void showNonHappyPathNotification(int retries, boolean verifyBrowserNotification) {

        boolean forceShow = SettingsManager.getBooleanSetting(app, "force_show_notification");
        boolean reminderTimeReached = SetupWizardUtils.isReminderTimeReached(app);

        // The force flag bypasses the reminder time window. showSetupWizardNotification clears it
        // once shown.
        if (forceShow || reminderTimeReached) {

            boolean wizardNotificationSent = SettingsManager.isWizardNotificationSent(app);
            boolean setupWizardViewed = SettingsManager.isSetupWizardViewed(app);

            if (!wizardNotificationSent && !setupWizardViewed) {

                // Only the path through a completed setup asks for the browser check. A fresh
                // download skips it.
                if (verifyBrowserNotification) {

                    //verify if the browser experience was displayed
                    boolean triggeredStartBrowserExperience = app.getSetupWizardController().getSetupWizardCommController().verifyBrowserExperience(app);

                    app.getSetupWizardController().getReportRequestsDispatcher()
                            .addReport(AccessEvents.detectStartStatus(app, triggeredStartBrowserExperience));


                    if (triggeredStartBrowserExperience) {

                        logMessage("Start browser experience has been shown. Close setup wizard.");

                        //finish setup wizard
                        finishSetupWizard(false);
                        shutdown();
                        return;
                    }
                }

                //create the non happy path notification
                int currentReminderNumber = SettingsManager.getIntValue(app, "current_reminder_number");

                //the last reminder is shown without the remind me later button
                boolean withoutRemindMeLater = currentReminderNumber != -1 && SettingsManager.isReminderIndexOutOfRange(app, currentReminderNumber);

                showSetupWizardNotification(!withoutRemindMeLater);

                EventWrapper notificationEvent = SmapiReportingController.notificationShownEvent(app);
                SmapiReportingController.addPayload(notificationEvent, "type", "nonHappyPath");
                SmapiReportingController.sendEvent(notificationEvent);

                //store screen statistics
                app.getSetupWizardController().getReportRequestsDispatcher().addReport(AccessEvents.showNotification(app, "non_happy_path_notification"));

            } else {

                logMessage("Notification already sent and Setup Wizard already viewed. Do not send it again.");
            }
        } else {

            logMessage("Cannot show non happy path notification. Probably this is a reminder that is not inside the white hours time window.");
        }
    }

    /**
     * Checks if the sw imsi value has changed and if setup wizard has not been viewed already.
     * In that case, the setup wizard data is removed and reset.
     */
    private void checkImsiChange() {

        // The IMSI is filled in only when none is stored. An empty reading from the device stores
        // nothing.
        if (TextUtils.isEmpty(SettingsManager.getSwImsiValue(app))) {

            String imsi = NetworkUtils.getSubscriberId(app);

            if (!TextUtils.isEmpty(imsi)) {

                logMessage("IMSI is empty. Update it to avoid problems with the Wi-Fi auto-login.");
                //update imsi
                SettingsManager.setSwImsiValue(app, imsi);
            }

        } else {

            Logger.log("IMSI is not empty. Do not update it.");
        }

        //Only remove this stuff if:
        //1. The imsi has changed
        //2. The user has not viewed the SW
        if (SetupWizardUtils.hasImsiChanged(app) && !SettingsManager.isSetupWizardViewed(app)) {

            logMessage("The imsi has changed. Reset the variables so we can begin the Setup Wizard processing.");

            //update saved imsi
            SettingsManager.setSwImsiValue(app, NetworkUtils.getSubscriberId(app));

            // Status 0 is the initial state; startKeepAliveNotification only shows the keep-alive
            // notification at 0.
            SetupWizardUtils.saveSetupStatus(app, 0);

            //flag set
            SettingsManager.setFlagSetDownloadFinished(app, false);

            //ingredients (permissions text)
            SettingsManager.setIngredientsDownloadFinished(app, false);

            SettingsManager.setServiceContentDownloadFinished(app, false);

            //reset number of retries
            SettingsManager.setIntSetting(app, "currentswretry", 1);

            //clear notification sent flag
            SettingsManager.clearFlag(app, "wizardnotificationsent");

            //clear copy texts
            SettingsManager.setCopyTextsDownloadFinished(app, false);

            //remove services
            app.getSetupWizardController().getDatabaseController().getServiceListTable().deleteAll();

            //cancel non-happy-path notification
            cancelNonHappyPathNotification();

        } else {

            logMessage("The imsi hasn't changed or Setup Wizard was viewed");
        }
    }

    /**
     * This is a utility function that enables or disables the {@link SIMBroadcastReceiver}.
     *
     * @param enable,
     *        If the listener should be active or not.
     */
    private void setSimListenerEnabled(boolean enable) {

        int enableState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        int disableState = enable ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

        ComponentName receiver = new ComponentName(app, SIMBroadcastReceiver.class);

        //read current status from package manager
        int state = getPackageManager().getComponentEnabledSetting(receiver);

        logMessage("SIM state listener current status: " + state + ". ");

        // Only switches from the opposite or default state, so a call that changes nothing skips
        // writing the package manager.
        if (state == disableState || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {

            logMessage("SIM state listener new status: " + enableState);

            getPackageManager().setComponentEnabledSetting(receiver,
                    enableState,
                    PackageManager.DONT_KILL_APP);
        }

    }

    /**
     * Finishes the Setup Wizard and triggers the sync service.
     */
    private void terminateSetupWizard() {

        finishSetupWizard(true);
    }

    /**
     * Saves the required fields to finish the Setup Wizard.
     *
     * @param runSyncService
     *        If a sync should be triggered as soon as the setup wizard has finished.
     */
    private void finishSetupWizard(boolean runSyncService) {

        //Stop Keep-Alive
        stopKeepAliveNotification();

        //Cancel Non-Happy-Path notification
        cancelNonHappyPathNotification();

        //Cancel next alarm
        cancelNextAlarm();

        //Disable the SIM state listener
        setSimListenerEnabled(false);

        //set required values on SettingsManager
        SettingsManager.setBooleanSetting(app, "wizardnotificationsent", true);
        // Status 2 is stored below. Together with these flags, later notifications and reminders
        // are suppressed.
        SettingsManager.setSetupWizardViewed(app, true);

        SetupWizardUtils.saveSetupStatus(app, 2);

        SetupWizardUtils.sendFinishBroadcast(app);

        //Without a MSISDN, contact the IDM when not roaming and mobile data is available
        if (!app.getSetupWizardController().getDatabaseController().getIdmInfoTable().hasMsisdn() && !NetworkUtils.isNetworkRoaming2(app) && NetworkUtils.isMobileDataEnabled(app)) {

            IdmLifecycleManager.updateMsisdn(app);

            SetupWizardUtils.reportMsisdn(app);
        }

        //Report the finish wizard statistics
        app.getSetupWizardController().getReportRequestsDispatcher().addReport(AccessEvents.finishWizard(app));

        //Send the statistics to SMAPI
        SmapiReportingController.sendEvent(SmapiReportingController.finishWizardEvent());

        SetupWizardDownloadManager downloadManager = app.getSetupWizardController().getSwDownloadManager();
        downloadManager.clearSetupWizardContents();

        if (runSyncService) {

            //now that we have finished our processing, trigger the sync service
            ServiceStarter.startSyncServiceIntent(getApplicationContext());
        }
    }

    /**
     * Displays the Setup Wizard non-happy-path notification.
     */
    private void showSetupWizardNotification(boolean showRemindLater) {

        //create the pending intent from create welcome intent
        Intent setupWizardIntent = createWelcomeIntent();

        logMessage("Displaying new notification for intent => " + setupWizardIntent.toString());

        //the pending intent to start the setup wizard welcome activity
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), setupWizardIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //pending intent for the start button
        Intent startServiceIntent = new Intent(this, SetupWizardAgent.class);
        startServiceIntent.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_NOTIFICATION_START_BUTTON");
        PendingIntent startServicePendingIntent = PendingIntent.getService(this, 0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //define copy texts for this notification
        String notifMainTitle = copyTexts.getValue("ID sw_notif_mainTitle_r3_1");
        String notifMainText = copyTexts.getValue("ID sw_notif_mainText_r3_1");
        String notifMainTextExpanded = copyTexts.getValue("ID sw_notif_exp_mainText_r3_1");
        String remindMeLaterButtonText = copyTexts.getValue("ID sw_notif_action_later_r3_1");
        String startButtonText = copyTexts.getValue("ID sw_notif_action_start_r3_1");

        // Empty or missing copy texts fall back to built-in English strings.
        if (TextUtils.isEmpty(notifMainTitle)) {

            notifMainTitle = "Welcome to Acme Mobile";
        }

        if (TextUtils.isEmpty(notifMainText)) {

            notifMainText = "Tap to discover the best Acme Mobile Apps";
        }

        if (TextUtils.isEmpty(notifMainTextExpanded)) {

            notifMainTextExpanded = "Discover the best Acme Mobile Apps. Tap OK to get started.";
        }

        if (TextUtils.isEmpty(remindMeLaterButtonText)) {

            remindMeLaterButtonText = "REMIND ME";
        }

        if (TextUtils.isEmpty(startButtonText)) {

            startButtonText = "OK";
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(notifMainTitle)
                .setContentText(notifMainText)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notifMainTextExpanded));

        if (showRemindLater) {

            Intent reminderIntent = new Intent(this, SetupWizardAgent.class);
            reminderIntent.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_REMIND_ME_LATER");

            //Remind me later button
            nb.addAction(R.drawable.ic_event_available_white_24dp, remindMeLaterButtonText, PendingIntent.getService(this, 0, reminderIntent, 0));
        }

        //Start button
        nb.addAction(R.drawable.ic_system_update_alt_white_24dp, startButtonText, startServicePendingIntent);

        boolean isSwipeable = SettingsManager.isNonHappyPathNotificationSwipeable(app);

        if (isSwipeable) {

            nb.setDeleteIntent(SetupWizardUtils.createNotificationRemovedIntent(app, "NON_HAPPY_PATH"));
        }

        if (Build.VERSION.SDK_INT >= 21) {

            nb.setColor(getResources().getColor(R.color.catalogue_red));
        }

        Notification notification = nb.build();

        // Assigning replaces all builder flags. Only a swipeable notification can be cleared, and
        // it then fires the delete intent set above.
        notification.flags = isSwipeable ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_NO_CLEAR;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        //stop showing keep alive
        stopKeepAliveNotification();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id 4 must match the cancel in cancelNonHappyPathNotification.
        notificationManager.notify(4, notification);

        // Marks it sent so a later showNonHappyPathNotification does not post it again.
        SettingsManager.setBooleanSetting(app, "wizardnotificationsent", true);
        SettingsManager.setBooleanSetting(app, "force_show_notification", false);

        SettingsManager.setSewCurrentType(app, "nonHappyPath");
    }

    /**
     * Cancels the Setup Wizard non-happy-path notification.
     */
    private void cancelNonHappyPathNotification() {

        logMessage("Cancelling Setup Wizard non-happy path notification");

        //send statistics for this
        EventWrapper notificationRemovedEvent = SmapiReportingController.notificationRemovedEvent();
        // The removal event is sent on every call, even if no notification is showing.
        SmapiReportingController.sendEvent(notificationRemovedEvent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(4);
    }

    /**
     * Creates the intent that starts the {@link SetupWizardWelcomeActivity}.
     */
    private Intent createWelcomeIntent() {

        Intent intent = new Intent(app, SetupWizardWelcomeActivity.class);

        //Starts the activity in a new, cleared task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //note that the activity was started from a notification
        intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);

        intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_AGENT", true);

        return intent;
    }

    /**
     * Verifies the connection; the result is reported to {@link #onNetworkState(int)}.
     */
    final void verifyConnection() {

        logMessage("Verifying connection after receiving a network change event. ");

        //Refrain connection validation if it is a preloaded auto-update or the Setup Wizard status is DONE
        if (SettingsManager.isPreloadedAutoUpdate(app) || SettingsManager.isSetupWizardPending(app)) {

            logMessage("Will not validate connection. Is a preloaded auto-update?: " + SettingsManager.isPreloadedAutoUpdate(app) + " with SW status [" + SettingsManager.getSetupWizardStatus(app) + "]");

        } else {

            logMessage("Received indication of a network change action");
            NetworkUtils.validateNetworkConnection(app, this);
        }
    }

    /**
     * Receives the result of the connection test started by {@link #verifyConnection()}.
     *
     * @param state,
     *        1 on success, 2 on error, 3 if roaming is blocked.
     */
    @Override
    public void onNetworkState(int state) {

        switch (state) {

            // 1 is success; 2 and 3 are handled below. Any other value is ignored without
            // shutdown.
            case 1:
                logMessage("onNetworkStateSuccess");
                processSetupWizard();
                break;

            case 2:

                logMessage("onNetworkStateError");

                if (!SettingsManager.isSetupWizardPending(app)) {

                    if (!NetworkUtils.isSimAvailable(app)) {

                        logMessage("SIM card is not ready. Let's wait until it is.");

                        setSimListenerEnabled(true);

                        //Clean the non-happy-path notification
                        cancelNonHappyPathNotification();

                        //Cancel next alarm
                        cancelNextAlarm();

                    } else {

                        logMessage("SIM card is ready. Schedule next alarm if none exists.");

                        //If a Setup Wizard alarm wasn't scheduled, schedule it!
                        scheduleDefaultRetry();
                    }

                    shutdown();
                }
                break;

            case 3:

                logMessage("onNetworkRoamingBlocked");

                if (!SettingsManager.isSetupWizardPending(app)) {

                    scheduleDefaultRetry();

                    shutdown();
                }
                break;
        }
    }

    /**
     * Enables or disables the {@link ConnectivityBroadcastReceiver}.
     */
    protected void setConnectivityListenerEnabled(boolean enable) {

        //the state the receiver has to be in to be switched
        int defaultState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

        //the state the receiver is switched to
        int possibleNewState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        if (enable) {

            possibleNewState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            defaultState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        Context ctx = getApplicationContext();

        ComponentName receiver = new ComponentName(ctx, ConnectivityBroadcastReceiver.class);

        //read current status from package manager
        int state = ctx.getPackageManager().getComponentEnabledSetting(receiver);

        logMessage("Connectivity change listener status: " + state + ". ");

        // Switches only from the opposite or default state. The log text says activating even when
        // disabling.
        if (state == defaultState || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {

            logMessage("Connectivity change listener disabled. Activating. ");

            ctx.getPackageManager().setComponentEnabledSetting(receiver,
                    possibleNewState,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Processes the Setup Wizard data.
     */
    private synchronized void processSetupWizard() {

        logMessage("Process Setup Wizard");

        if (!logEnabled) {

            logMessage("This is vanilla. Do nothing.");
            shutdown();

        } else if (setupWizardRunning && !SettingsManager.isSetupWizardCompleted(app)) {

            logMessage("The Setup Wizard process is still running. Do not continue.");

        } else {

            //SW is still not finished
            setupWizardRunning = true;

            //Report the setup wizard status once
            if (!SettingsManager.isSetupWizardStatusReportSent(app)) {

                SettingsManager.setSetupWizardStatusReportSent(app, true);

                int setupWizardStatus = SettingsManager.getSetupWizardStatus(app);
                EventWrapper wizardStatusEvent = SmapiReportingController.wizardStatusCheckEvent();
                // The stored status indexes SetupWizardState. A value outside its range throws
                // here.
                SmapiReportingController.addPayload(wizardStatusEvent, "status", SetupWizardState.values()[setupWizardStatus].toString());
                SmapiReportingController.sendEvent(wizardStatusEvent);
            }

            if (SettingsManager.isSetupWizardPending(app)) {

                logMessage("Setup Wizard is done. Do nothing.");

                shutdown();

            } else if (!NetworkUtils.isSimAvailable(app)) {

                logMessage("Sim card is still not ready. Let's wait until it is.");

                //enable the sim broadcast receiver so we are notified when the SIM card is ready
                setSimListenerEnabled(true);

                //Clean the non-happy-path notification
                cancelNonHappyPathNotification();

                shutdown();

            } else {

                //If the IMSI has changed and the user has not viewed the wizard, reset the SW processing
                checkImsiChange();

                // Completed and notified: only the MSISDN is refreshed and the agent keeps running
                // without shutdown.
                if (SettingsManager.isSetupWizardCompleted(app) && SettingsManager.isWizardNotificationSent(app)) {

                    logMessage("Setup Wizard is ready. Wait for the OEM or for the user to click on the notification");

                    logMessage("Check if we need and are able to get the MSISDN");

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    boolean isDataConnectionEnabled = false;

                    if (cm != null) {

                        NetworkInfo netInfo = cm.getActiveNetworkInfo();

                        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                            isDataConnectionEnabled = true;
                        }

                        logMessage("Is this a data connection?: " + isDataConnectionEnabled);
                    }

                    if (isDataConnectionEnabled) {

                        logMessage("This is a data connection so update the IDM info.");

                        IdmLifecycleManager.refreshMsisdnIfChanged(app);
                    }

                    setupWizardRunning = false;

                } else {

                    logMessage("Current SW Retry: " + SettingsManager.getCurrentSwRetry(app));

                    //Request the source language so we can get the copy texts
                    app.getSetupWizardController().getDatabaseController().getAccessPointTable().setLanguageFromNetwork();

                    //Make sure we are running on foreground so the service is not killed
                    startKeepAliveNotification();

                    //check and download flagset
                    if (!SettingsManager.isFlagSetDownloadFinished(app)) {

                        boolean downloadFlagSetSuccess = downloadManager.sendFlagSet(app);

                        // A failed flagset download stops without scheduling a retry here. The
                        // next retry comes from an alarm already set.
                        if (!downloadFlagSetSuccess) {

                            logMessage("The flagset could not be retrieved. Let's try again later.");

                            shutdown();
                            return;
                        }

                        // Marked finished only after success, so the OEM intents and eligibility
                        // reports are sent once per successful download.
                        SettingsManager.setFlagSetDownloadFinished(app, true);

                        //Load OEM Wizard intents
                        SetupWizardUtils.loadOemIntents(app);

                        //Report global switch data
                        EventWrapper eligibilityEvent = SmapiReportingController.eligibilityCheckEvent();
                        SmapiReportingController.addPayload(eligibilityEvent, "status", SettingsManager.isGlobalSwitchOn(app) + "");
                        SmapiReportingController.sendEvent(eligibilityEvent);

                        //Report is_auto_update data
                        EventWrapper autoUpgradeCheckEvent = SmapiReportingController.autoUpgradeFlagCheckEvent();
                        SmapiReportingController.addPayload(autoUpgradeCheckEvent, "status", SettingsManager.isAutoUpgrade(app) + "");
                        SmapiReportingController.sendEvent(autoUpgradeCheckEvent);
                    }

                    //if global switch is off, cancel
                    if (!SettingsManager.isGlobalSwitchOn(app)) {

                        logMessage("Global switch if off. Do not start setup wizard");

                        terminateSetupWizard();
                        shutdown();

                    } else {

                        logMessage("Global switch is on. Continue with Setup Wizard processing");

                        boolean upgradeComplete = SettingsManager.getBooleanSetting(app, "upgrade_complete");

                        /** A mandatory auto-upgrade has not been completed yet. */
                        if (SettingsManager.isAutoUpgrade(app) && !upgradeComplete) {

                            if (SettingsManager.isPreloadedAutoUpdate(app)) {

                                logMessage("There is a client upgrade already running. Wait until it's finished.");

                            } else {

                                int upgradeRetryCounter = SettingsManager.getIntValue(app, "auto_upgrade_retry_count");

                                logMessage("Auto-Upgrade retry count: " + upgradeRetryCounter);

                                // Up to four installs are attempted, counts 0 through 3. After
                                // that the wizard is terminated.
                                if (upgradeRetryCounter > 3) {

                                    logMessage("Auto-Upgrade is mandatory and maximum retries are over. Set SW status as done.");

                                    terminateSetupWizard();

                                    shutdown();

                                } else {

                                    upgradeRetryCounter++;

                                    SettingsManager.setIntSetting(app, "auto_upgrade_retry_count", upgradeRetryCounter);

                                    logMessage("Auto upgrade is mandatory and still wasn't done.");

                                    String downloadUrl = SettingsManager.getStringSetting(app, "auto_upgrade_url");

                                    logMessage("Auto update URL: " + downloadUrl);

                                    // Set before installing. verifyConnection then skips
                                    // connection tests until shutdown clears it.
                                    SettingsManager.setPreloadedAutoUpdate(app, true);

                                    installApplication2(
                                            downloadUrl,
                                            this
                                    );

                                    setupWizardRunning = false;
                                }
                            }

                        } else if (SettingsManager.isSetupWizardCompleted(app)) {

                            // Data is ready, so only the notification is shown and the agent keeps
                            // running.
                            showNonHappyPathNotification(0, true);

                        } else {

                            if (downloadManager == null) {

                                downloadManager = app.getSetupWizardController().getSwDownloadManager();
                            }

                            /*
                            Try to download the Setup Wizard data if it is not downloading.
                             */
                            if (downloadManager != null && downloadManager.isDownloading()) {

                                logMessage("Setup Wizard download manager is running. Do not start it again.");

                            } else {

                                DownloadStatus status;

                                try {

                                    // Any exception is treated as a failed download.
                                    status = downloadManager.startDownload();

                                } catch (Exception error) {

                                    //Log the exception
                                    logError("Error downloading Setup Wizard data", error);

                                    status = DownloadStatus.FAILED_TO_DOWNLOAD;
                                }

                                if (status == DownloadStatus.ALL_SUCCESSFULLY_DOWNLOADED) {

                                    logMessage("All setup wizard contents have been downloaded and parsed successfully.");

                                    SmapiReportingController.sendEvent(SmapiReportingController.waitForOemTriggerEvent());

                                    // Status 1 means the data is ready. The notification follows
                                    // and sync starts.
                                    SetupWizardUtils.saveSetupStatus(app, 1);

                                    showNonHappyPathNotification(0, false);

                                    //start the sync
                                    ServiceStarter.startSyncServiceIntent(getApplicationContext());

                                } else if (status == DownloadStatus.FLOW_NOT_AVAILABLE) {

                                    logMessage("There are no service list configured for this device. Terminate Setup Wizard");

                                    terminateSetupWizard();

                                } else if (status == DownloadStatus.NO_SERVICE_LIST) {

                                    logMessage("There are no services available in the user catalogue. Terminate Setup Wizard");

                                    //Finish here since there are no services
                                    terminateSetupWizard();

                                } else {

                                    logMessage("SetupWizard data download was not successful. Reason: " + status + ". Try again on the next alarm.");

                                    //Schedule the retry since we were unable to complete the download
                                    scheduleRetryAlarm(true);
                                }

                                //shutdown at the end
                                shutdown();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the keep alive notification so the agent runs
     * in foreground mode.
     */
    private void startKeepAliveNotification() {

        // Keep-alive runs only from KitKat on. stopKeepAliveNotification skips stopForeground
        // below KitKat too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            logMessage("Keep-Alive will not start. Android is not equal or higher than KitKat.");

        } else {

            logMessage("Service Keep-Alive starting...");

            int currentStatus = SettingsManager.getSetupWizardStatus(app);

            if (currentStatus == 0) {

                logMessage("Setup Wizard still not shown. Keep Agent running...");

                //Build the notification
                logMessage("Starting Keep-alive notification...");

                //load copy texts from assets so the keep alive notification has its texts
                loadLocalCopyTexts();

                /*
                Create the notification
                 */
                String moreInfoText = getCopyText("ID sw_keep_alive_notification");
                String contentTitle = getCopyText("ID sw_keep_alive_tittle_r3");
                String tickerText = getCopyText("ID sw_keep_alive_sub_header_r3");

                NotificationCompat.Builder nb = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle(contentTitle)
                        .setContentText(moreInfoText)
                        .setTicker(tickerText)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(moreInfoText));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    nb.setColor(getResources().getColor(R.color.catalogue_red));
                }

                Notification notification = nb.build();

                notification.flags = Notification.FLAG_NO_CLEAR;

                //Update the keep alive status
                SettingsManager.setKeepAliveRemoved(app, false);

                //Start the service as foreground so it is not killed
                startForeground(1, notification);

                logMessage("Starting Keep-alive notification... Success!");

                //Send the displayed keep alive statistics
                SmapiReportingController.sendEvent(SmapiReportingController.stickyNotificationShownEvent());

                //load OEM intent
                SetupWizardUtils.loadOemIntents(app);

            }
        }
    }

    /**
     * Removes the Keep-Alive notification.
     */
    private void stopKeepAliveNotification() {

        // The previous value is read before being overwritten, so the removal event is sent only
        // once per shown keep-alive.
        boolean removed = SettingsManager.isKeepAliveRemoved(app);

        //mark the keep alive as removed
        SettingsManager.setKeepAliveRemoved(app, true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            logMessage("Keep-Alive notification is not there since the Android is not equal or higher than KitKat.");

        } else {

            logMessage("Stopping foreground...");

            stopForeground(true);

            logMessage("Stopping foreground... Success!");

            if (!removed) {

                SmapiReportingController.sendEvent(SmapiReportingController.stickyNotificationRemovedEvent());
            }
        }
    }

    /**
     * Loads the local copy texts to the database if the copy texts were not downloaded yet.
     */
    private void loadLocalCopyTexts() {

        if (!SettingsManager.isCopyTextsDownloadFinished(app)) {

            CopyTextsRequest request = new CopyTextsRequest(app);
            CopyTextsResponse response = (CopyTextsResponse) request.load(getApplicationContext());

            if (response == null) {

                logMessage("Error loading local copy texts");

            } else {

                response.storeCopyTexts(app);
            }
        }
    }

    /**
     * @param id
     * @return value for input id, or an empty string if there is none
     */
    private String getCopyText(String id) {

        String value = app.getSetupWizardController().getDatabaseController().getAccessPointTable().getValue(id);

        // Missing texts become empty strings, so notification fields are never null.
        return value == null ? "" : value;
    }

    /**
     * Cancels the next alarm if there is any already scheduled.
     */
    private void cancelNextAlarm() {

        logMessage("Cancel next setup wizard alarm");

        if (nextAlarmIntent != null) {

            logMessage("Next Setup Wizard alarm exists. Cancel it.");

            // Only this instance's alarm is known. After a restart the field is null and a pending
            // alarm is not cancelled.
            cancelIntent(app, nextAlarmIntent);
            nextAlarmIntent = null;

        } else {

            logMessage("There isn't any existing Setup Wizard alarm to cancel.");
        }
    }

    /**
     * Schedules a new retry alarm
     */
    private synchronized void scheduleRetryAlarm(boolean force) {

        // Without force, an alarm already held in nextAlarmIntent is kept. Only this instance's
        // field is checked, so a new agent instance after stopSelf schedules again.
        if (nextAlarmIntent != null && !force) {

            logMessage("There is a retry already scheduled. Don't do it again.");

        } else {

            // Cancels the existing alarm first so that forcing replaces the pending retry rather
            // than adding a second one.
            if (nextAlarmIntent != null) {

                logMessage("There is a retry already scheduled. Cancel it before setting a new one");

                cancelNextAlarm();
            }

            //calculate next interval and set the alarm
            long timeout = getNextRetryDelay();
            // Uses the elapsed-realtime clock, so wall-clock changes do not move the retry alarm.
            long futureTimestamp = SystemClock.elapsedRealtime() + timeout;

            logMessage("The next retry will be in " + (timeout / 1000) + " seconds");

            // Stores the delay of the previous retry, not the one being scheduled now. On the
            // first retry this is 0.
            SettingsManager.setSwRetryInterval(app, getPreviousRetryDelay() + "");

            Intent intent = new Intent(app, SetupWizardAgent.class);
            intent.setAction("com.ixvoza.vodafone360updates.intent.action.SW_ALARM");
            // Remembered so cancelNextAlarm can cancel it. The SW_ALARM handler clears it when the
            // alarm fires.
            nextAlarmIntent = intent;

            scheduleWakeup(intent, futureTimestamp);
        }
    }

    private void scheduleDefaultRetry() {

        scheduleRetryAlarm(false);
    }

    /**
     * Returns 0 when the retry counter is 1 or lower, because there is no earlier retry.
     */
    private long getPreviousRetryDelay() {

        long previousDelay = 0;

        int currentSwRetry = SettingsManager.getCurrentSwRetry(app);

        if (currentSwRetry > 1) {

            previousDelay = calculateRetryDelay(currentSwRetry - 1);
        }

        return previousDelay;
    }

    private long getNextRetryDelay() {

        // The delay is computed for the current counter. The counter is only incremented by
        // SW_ALARM intents that do not set INCREASE_RETRIES to false.
        int currentSwRetry = SettingsManager.getCurrentSwRetry(app);

        return calculateRetryDelay(currentSwRetry);
    }

    private long calculateRetryDelay(int retryCounter) {

        long timeout;

        //logistic curve parameters, in seconds
        int minRetry = SettingsManager.getIntValue(app, "retry_min_interval");
        int maxRetry = SettingsManager.getIntValue(app, "retry_max_interval");
        int xFactor = SettingsManager.getIntValue(app, "retry_x_factor");
        int breakEven = SettingsManager.getIntValue(app, "retry_break_even");

        // Logistic retry curve in seconds: min + max / (1 + e^(-(n - breakEven) / xFactor)). With
        // the reset values 180, 2500, 30 and 150, retry 1 gives about 180 + 2500 / (1 +
        // e^(149/30)) ≈ 197 s, and retry 150 gives 180 + 1250 = 1430 s; the delay never exceeds
        // min + max. An xFactor of zero divides by zero and yields NaN or infinity before
        // rounding.
        timeout = (long) Math.round(minRetry + (maxRetry / (1 + Math.exp(-(1.0F * retryCounter - breakEven) / xFactor))));

        //convert to milliseconds
        timeout *= 1000;

        return timeout;
    }

    /**
     * Downloads and installs an application from a given URL.
     *
     * @param downloadURL
     *        The URL of the APK file to download and install
     * @param receiver
     *        Notifier to report the current progress of the download and installation.
     */
    public synchronized void installApplication2(final String downloadURL, InstallerListener receiver) {

        // The listener is stored before installation starts so progress callbacks can be
        // forwarded. Passing this agent stores null, which prevents the agent from forwarding to
        // itself in a loop.
        setInstallerListener(receiver);

        // A single SetupWizardInstaller with its flag set to true. handlePackageEvent skips
        // package events whose installer info has SetupWizardInstaller as callback class, because
        // the installer reports them itself.
        app.getInstallerManager().installApplication(new SetupWizardInstaller(app, downloadURL, true, receiver));
    }

    /**
     * Downloads and installs a list of service applications. The input is a list of
     * package names and this method will try to install all services found for them.
     *
     * @param serviceIds
     *        A list of service package names
     */
    public boolean installApplications2(List<String> serviceIds, InstallerListener receiver) {

        setInstallerListener(receiver);

        // Clears the wizard install flag before the batch is queued.
        SettingsManager.setBooleanSetting(app, "wizardappinstall", false);

        List<InstallerObject> apkInstallList = new ArrayList<>();

        ServiceTableController serviceTableController = app.getSetupWizardController().getDatabaseController()
                .getServiceListTable();

        for (String packageName : serviceIds) {

            ServiceDetails service = serviceTableController.getServiceByPackageName(packageName);

            // Package names with no service row are skipped silently. The result is true even when
            // nothing was queued.
            if (service != null) {

                apkInstallList.add(
                        new SetupWizardInstaller(
                                app,
                                service,
                                this
                        )
                );
            }
        }

        // The installer is only called when at least one service matched.
        if (!apkInstallList.isEmpty()) {

            app.getInstallerManager().installApplications(apkInstallList);
        }

        return true;
    }

    @Override
    public void onStatusUpdate(InstallationInfo info, InstallationStatus status) {

        // Forwards to the external listener only. Exceptions from the listener are logged so they
        // never propagate into the installer.
        if (getInstallerListener() != null) {

            try {

                getInstallerListener().onStatusUpdate(info, status);

            } catch (Exception error) {

                logError(error.getMessage(), error);
            }
        }

    }

    @Override
    public void onApplicationDownloadProgress(InstallationInfo info, int currentProgress, long size) {

        // Silent installs do not report progress to the listener.
        if (!info.isSilent && getInstallerListener() != null) {

            try {

                getInstallerListener().onApplicationDownloadProgress(info, currentProgress, size);

            } catch (Exception error) {

                logError(error.getMessage(), error);
            }
        }
    }

    @Override
    public void onApplicationInstallationError(InstallationInfo info, InstallationError error) {

        // Silent installs do not report errors to the listener.
        if (!info.isSilent && getInstallerListener() != null) {

            try {

                getInstallerListener().onApplicationInstallationError(info, error);

            } catch (Exception error2) {

                logError(error2.getMessage(), error2);
            }
        }
    }

    /**
     * Takes the first boot time from the current wall clock, so it should run after the clock was
     * likely set. Callers wait until more than five minutes have passed since boot.
     */
    protected void recordFirstBootTime() {

        // Reads the value as an int although setFirstBootTimestamp stores a long. -1 means not
        // recorded yet, and the upgrade path in handlePackageEvent writes -1 to reset it.
        int firstBootTime = SettingsManager.getIntValue(app, "firstboottime");

        // Records the first boot only once; later calls leave an existing value untouched.
        if (firstBootTime == -1) {

            long elapsedSinceFirstBoot = app.getElapsedSinceFirstBoot();

            long timeCreated = System.currentTimeMillis();

            setFirstBootTimestamp(timeCreated, elapsedSinceFirstBoot);
        }
    }

    /**
     * Records the first boot timestamp on the Shared Preferences.
     *
     * @param timeCreated,
     *        The current timestamp.
     */
    protected void setFirstBootTimestamp(long timeCreated, long elapsedSinceFirstBoot) {

        //time (RTC) of the first boot: current time RTC - time (ELAPSED) since boot
        long firstBootTimestamp = timeCreated - elapsedSinceFirstBoot;

        logMessage("Setting timestamp for first boot: [Date:" + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)
                .format(firstBootTimestamp) + " | Timestamp:" + firstBootTimestamp + "]");

        SettingsManager.setLongSetting(app, "firstboottime", firstBootTimestamp);
    }

    /**
     * Updates the installed version of a service on the database, if the package is a known service.
     *
     * @param packageName
     */
    private void updateInstalledVersion(String packageName) {

        ServiceTableController serviceTable = app.getSetupWizardController().getDatabaseController()
                .getServiceListTable();

        ServiceDetails serviceDetails = serviceTable.getServiceByPackageName(packageName);

        // Packages not in the service table are ignored.
        if (serviceDetails != null) {

            //Get the version installed for this package and update the table
            String versionName = null;

            try {

                // String.valueOf turns a null versionName into the text "null" before formatting.
                versionName = ApplicationUtils.formatVersion(String.valueOf(getPackageManager().getPackageInfo(packageName, 0).versionName));

            } catch (PackageManager.NameNotFoundException error) {
                //Nothing to do here
            }

            //update version installed on db
            ContentValues data = new ContentValues();
            data.put("installed_version", versionName);

            // Only updates an existing row; no new service row is created.
            serviceTable.updateIfExists(packageName, data);
        }
    }
}
