/*
 * Runs the background service that drives the updates application: each start intent is dispatched
 * by action in handleCommand to a task, and most tasks lead to startProcess. startProcess
 * downloads the setup-wizard content, runs the global inventory request, sends pending push
 * results and starts silent installs. Installs are queued in pendingInstalls and run one at a time
 * through installNext; the Installer callbacks (onInstallFinished, onInstallFailed and the abort
 * callbacks) drop the head of the queue and start the next. Push commands arrive through a nudge
 * SMS or a poll, are stored in the command queue, turned into report intents by buildCommandIntent
 * and answered by processReportIntent, which can chain into the next command. Shared state lives
 * mostly in AppSettings preferences (busy, core install, wizard status, first-boot time) and in
 * one static alarm intent, and each run ends by setting an elapsed-realtime alarm and calling
 * stopIfDone.
 */
package com.ixvoza.vodafone360updates.agent;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsMessage;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.CommunicationController;
import com.ixvoza.vodafone360updates.controllers.Communication.InstallCallback;
import com.ixvoza.vodafone360updates.controllers.Communication.request.ErrorHandler;
import com.ixvoza.vodafone360updates.controllers.Communication.request.LanguageCodes;
import com.ixvoza.vodafone360updates.controllers.Communication.request.tracking.events.ExitWizardEvent;
import com.ixvoza.vodafone360updates.controllers.Communication.response.CampaignResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.CatalogueResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.CommandResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.DownloadResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.GlobalResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.LanguageResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.PersonasResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.SettingsResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.idm.IDMResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.idm.LoginResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.response.idm.MSISDNResponse;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.database.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.database.CampaignDao;
import com.ixvoza.vodafone360updates.controllers.database.CampaignStore;
import com.ixvoza.vodafone360updates.controllers.database.CommandQueue;
import com.ixvoza.vodafone360updates.controllers.database.ContentCache;
import com.ixvoza.vodafone360updates.controllers.database.EntryDatabase;
import com.ixvoza.vodafone360updates.controllers.database.EventStore;
import com.ixvoza.vodafone360updates.controllers.database.LocalisedStrings;
import com.ixvoza.vodafone360updates.controllers.database.NetworkStore;
import com.ixvoza.vodafone360updates.controllers.database.PictureDao;
import com.ixvoza.vodafone360updates.controllers.database.ServicesTableController;
import com.ixvoza.vodafone360updates.controllers.database.StringProvider;
import com.ixvoza.vodafone360updates.gui.activity.ActivityNavigator;
import com.ixvoza.vodafone360updates.gui.activity.ApplicationDetailsActivity;
import com.ixvoza.vodafone360updates.gui.activity.NotificationActivity;
import com.ixvoza.vodafone360updates.gui.activity.setupwizard.SetupWizardWelcomeActivity;
import com.ixvoza.vodafone360updates.gui.activity.setupwizard.SummaryActivity;
import com.ixvoza.vodafone360updates.installer.InstallStatusReporter;
import com.ixvoza.vodafone360updates.installer.Installer;
import com.ixvoza.vodafone360updates.notifications.NotificationsTriggerListener;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.BatteryChecker;
import com.ixvoza.vodafone360updates.utils.CommunicationManager;
import com.ixvoza.vodafone360updates.utils.ConnectivityBroadcastReceiver;
import com.ixvoza.vodafone360updates.utils.CountryLanguage;
import com.ixvoza.vodafone360updates.utils.Crypto;
import com.ixvoza.vodafone360updates.utils.EmailCallback;
import com.ixvoza.vodafone360updates.utils.FlagSetListener;
import com.ixvoza.vodafone360updates.utils.FlagSetManager;
import com.ixvoza.vodafone360updates.utils.ImsiHelper;
import com.ixvoza.vodafone360updates.utils.InstallListener;
import com.ixvoza.vodafone360updates.utils.Localized;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.LoginCallback;
import com.ixvoza.vodafone360updates.utils.NetworkListener;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.PasswordCallback;
import com.ixvoza.vodafone360updates.utils.ServiceCallback;
import com.ixvoza.vodafone360updates.utils.StateListener;
import com.ixvoza.vodafone360updates.utils.TimeChangeBroadcastReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main Agent of the Updates application, linking the other modules used in the application.
 */
public class Agent extends LogService implements InstallCallback, InstallStatusReporter, FlagSetListener,
        ServiceCallback, EmailCallback, PasswordCallback, LoginCallback, InstallListener, NetworkListener {

    /**
     * Intent of the last alarm set by setSetupWizardAlarm. It is static so the static
     * cancelSetupWizardAlarm can rebuild the matching PendingIntent and cancel it. It is null
     * before any wizard alarm is set and after a cancel.
     */
    private static Intent pendingAlarmIntent;

    /**
     * Holds the head of pendingInstalls from onDownloadFinished until a finish, failure or abort
     * callback removes that entry from the queue.
     */
    private static String currentDownloadId;

    private static ImsiHelper imsiHelper;

    /**
     * Re-entry guard for checkDelayedCommands. It is set under the agent's monitor when that
     * method starts and cleared when it ends. processReport also clears it just before calling
     * checkDelayedCommands again, so that nested call is not turned away.
     */
    private boolean delayedCommandsRunning;

    /**
     * At most one worker thread exists, because startWorker and handleConnectivityEvent both check
     * for null, until clearWorkerThread drops the reference. While it exists and the wizard is
     * unseen, initControllers registers it as the flag-set listener instead of the agent.
     */
    WorkerThread workerThread;

    /**
     * Receives onStatus for the head of pendingInstalls: 0 after its download finishes, 1 when it
     * is installed, and 2 when it fails or is aborted. When it is null, the abort callbacks
     * schedule an alarm instead of moving on to the next entry.
     */
    AgentListener installListener;

    /**
     * Database helpers taken from the application object by initControllers. They stay null until
     * that method runs, so every path that queries them depends on an earlier onBind or
     * initControllers call.
     */
    private StringProvider languageController;
    AppDatabase catalogueController;
    private LocalisedStrings textResolver;
    private NetworkStore eventController;
    CommandQueue commandQueue;
    CampaignDao syncController;
    private CampaignStore campaignController;
    private PictureDao configController;
    private EntryDatabase imageController;

    /**
     * Network clients refreshed by loadControllers. installNext and the uninstall path call
     * loadControllers again before creating the Installer, so the clients are set at that point
     * even without initControllers.
     */
    private CommunicationController serviceClient;
    private CommunicationController pushClient;
    private CommunicationController networkClient;

    /**
     * Fetches the flag set and the setup-wizard content. It is created in initControllers with
     * networkClient and reports to whichever FlagSetListener initControllers registered.
     */
    FlagSetManager flagSetManager;

    /**
     * Optional listener that receives connection results and is asked to refresh in
     * onNotifyListener; clearInstallationListener resets it to null.
     */
    private Localized installationListener;

    private CommunicationManager eventSender;

    private StateListener stateListener;

    EventStore eventStore;

    /**
     * Install queue, where index 0 is the entry being installed. Entries are catalogue entry ids
     * held as strings, or a package name for a self-update; installNext tells the two apart by
     * whether the head parses as an integer. Several paths replace the list with a new one, which
     * drops anything already queued.
     */
    ArrayList pendingInstalls;
    /**
     * Ids from the current batch whose packages are running. When this list is not empty, the
     * batch waits behind the FORCE_QUIT notification instead of installing.
     */
    ArrayList closingServices;

    /**
     * Created lazily by installNext or by the uninstall path, then reused.
     */
    private Installer installer;

    /**
     * Set through markForceQuitPending. stopIfDone uses it to clear a leftover busy flag;
     * installNext and onInstallFinished reset it.
     */
    boolean forceQuitPending;

    /**
     * Last URL returned by buildDownloadUrl. installNext passes it to the installer only when the
     * head of the queue is this application's own package.
     */
    private String downloadUrl;

    /**
     * True when AppSettings records any package as installing. processPackageChange computes it;
     * it is passed to every sendResult call and makes processPackageChange skip stopIfDone while
     * an install is still running.
     */
    boolean installInProgress;

    private final IBinder binder = new AgentBinder(this);

    /**
     * Removes the keep-alive foreground notification started by keepAliveWhileWizardPending. Below
     * KitKat that method never calls startForeground, so there is nothing to remove.
     */
    private void stopKeepAliveNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.log("Agent: Keep-Alive notification is not there since the Android is not equal or higher than KitKat.");
        } else {
            Logger.log("Agent: Stopping foreground...");
            // Passing true removes the notification as well as the foreground state.
            stopForeground(true);
            Logger.log("Agent: Stopping foreground... Success!");
        }
    }

    /**
     * Queues every core catalogue entry and starts installing the first one silently. It returns
     * true when an install was started, so startProcess can leave silent mode. With no core
     * entries it records core installation as done, clears the in-progress marker and returns
     * false, so startProcess goes on to the auto-install and campaign steps.
     */
    private boolean installCoreApplications() {
        boolean success = true;
        // A new list is created, so anything queued earlier is dropped.
        pendingInstalls = new ArrayList<>();
        Cursor c = catalogueController.getCoreApplications();
        if (c.moveToFirst()) {
            do {
                pendingInstalls.add(c.getString(c.getColumnIndexOrThrow("entryId")));
            } while (c.moveToNext());
        }

        c.close();

        if (pendingInstalls.size() > 0) {
            Logger.log("Agent: Will install " + pendingInstalls.size()
                    + " core applications. Ids:" + pendingInstalls);
            // Marks a core-install batch as in progress. installNext clears this marker when the
            // queue drains while core installation is still not recorded as done.
            AppSettings.putBoolean(getApplication(), "coreinstall", true);
            installNext(true);
            // This call has an effect only when the queue is already empty.
            clearCompletedWizardFlags();
        } else {
            Logger.log("Agent: There are no core applications to install.");

            AppSettings.putBoolean(getApplication(), "coreinstalled", true);

            if (AppSettings.isCoreInstall(getApplication())) {
                AppSettings.putBoolean(getApplication(), "coreinstall", false);
            }
            success = false;
        }

        return success;
    }

    /**
     * Once the install queue is empty, clears the wizard-install and app-push-install markers so
     * later checks, such as the one in onInstallFinished, do not treat a finished batch as
     * running. With entries still queued it does nothing, which is why callers run it after each
     * installNext.
     */
    private void clearCompletedWizardFlags() {
        if (pendingInstalls.size() == 0) {
            if (AppSettings.isWizardAppInstall(getApplication())) {
                AppSettings.putBoolean(getApplication(), "wizardappinstall", false);
            }

            if (AppSettings.isAppPushInstall(getApplication())) {
                AppSettings.putBoolean(getApplication(), "apppushinstall", false);
            }
        }
    }

    final void sendGlobalUpdatedBroadcast() {
        Logger.log("Agent: Sending broadcast intent: BROADCAST_GLOBAL_UPDATED");
        sendBroadcast(new Intent("com.ixvoza.vodafone360updates.intent.action.GLOBAL_UPDATED"));
    }

    /**
     * Fetches the persona list on its own and stores it. Returns true only for a response with
     * result code "0"; a null response or any other code returns false.
     */
    private boolean checkPersonas() {
        Logger.log("Agent: Checking personas list.");
        PersonasResponse response = (PersonasResponse) serviceClient.getPersonas();
        boolean success;

        if (response == null) {
            Logger.log("Agent: Personas response is empty.");
            success = false;
        } else if (!response.getResultCode().equals("0")) {
            Logger.log("Agent: Result code is ERROR.");
            success = false;
        } else {
            syncController.updatePersonas(response);
            ContentCache.dump(syncController.getPersonas());
            success = true;
        }

        return success;
    }

    /**
     * Runs after a failed global request. It resets the stored request and response timestamps to
     * -1, writing only those that hold some other value.
     */
    private void clearFirstBootTimes() {
        if (AppSettings.getRequestTimestamp(getApplication()) != -1L) {
            AppSettings.setRequestTimestamp(getApplication(), -1L);
        }

        if (AppSettings.getResponseTimestamp(getApplication()) != -1L) {
            AppSettings.setResponseTimestamp(getApplication(), -1L);
        }
    }

    /**
     * Picks the language code in this order: the stored code if it equals the device language; the
     * device language if LanguageCodes.SUPPORTED lists it; the network-country language if it
     * matches the stored code or is supported; otherwise "EN". Example: stored "EN", device "de",
     * "DE" not supported, network country maps to a supported "FR", so the result is "FR".
     */
    private String resolveLanguageCode() {
        String currentLanguageCode = AppSettings.getString(getApplication(), "languageinuse");
        Logger.log("Agent: Current Language Code:" + currentLanguageCode);

        // Uppercased because the comparisons below, against the stored code and against the
        // supported list, are case-sensitive.
        String inUseCode = Locale.getDefault().getLanguage().toUpperCase();
        Logger.log("Agent: Device Language Code:" + inUseCode);

        if (currentLanguageCode.equals(inUseCode)) {
            return currentLanguageCode;
        }

        // verify if the device language is supported
        int length = LanguageCodes.SUPPORTED.length;
        for (int i = 0; i < length; i++) {
            if (inUseCode.equals(LanguageCodes.SUPPORTED[i])) {
                return inUseCode;
            }
        }

        // The country language is derived from the mobile country code of the current network; a
        // null result falls back to "EN".
        String networkLanguageCode = CountryLanguage.fromCountryCode(
                NetworkUtils.getMcc((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)));
        Logger.log("Agent: Network Language Code:" + networkLanguageCode);

        if (networkLanguageCode == null) {
            // network country code is null, default to English
            return "EN";
        }

        // This comparison ignores case, unlike the device-language comparison above.
        if (currentLanguageCode.equalsIgnoreCase(networkLanguageCode)) {
            return currentLanguageCode;
        }

        // verify if the network language is supported, if not we'll default to English
        for (int i = 0; i < length; i++) {
            if (networkLanguageCode.equals(LanguageCodes.SUPPORTED[i])) {
                return networkLanguageCode;
            }
        }
        return "EN";
    }

    /**
     * Polls the push service for the next command. A null response clears the session id and
     * returns false. An end_session for the current session clears it and, outside auto-updates,
     * schedules a retry alarm and tries to stop; an end_session for another session is ignored.
     * Any other command goes to processCommand. Returns true whenever a response arrived.
     */
    final boolean checkCommands() {
        Logger.log("Agent: Checking service for commads to be executed.");

        CommandResponse command = pushClient.getCommand();
        boolean result;

        if (command == null) {
            Logger.log("Agent: Commad response is empty.");

            ((HugoApplication) getApplication()).setSessionId("");

            result = false;
        } else {
            if (command.getType().equalsIgnoreCase("end_session")) {
                if (command.getItem(0).getAsString("sessionId")
                        .equals(((HugoApplication) getApplication()).getSessionId())) {
                    ((HugoApplication) getApplication()).setSessionId("");

                    // During a preloaded or silent auto-update the agent neither schedules an
                    // alarm nor stops. The auto-update branch of processPackageChange takes over
                    // once the new package is installed.
                    if (!AppSettings.isPreloadedAutoUpdate(getApplication())
                            && !AppSettings.isSilentAutoUpdate(getApplication())) {
                        scheduleNextAlarm(this, getApplication(), true);
                        stopIfDone();
                    }
                }
            } else {
                processCommand(command);
            }
            result = true;
        }

        return result;
    }

    /**
     * Sends stored push results the server has not yet acknowledged, one row at a time. Iteration
     * stops early on a null response (after a retry alarm outside auto-updates), on result "18"
     * (the session is kept to wait for a nudge), or on any other non-zero code. A successful reply
     * either polls for the next command or, on end_session, deletes the row and clears the
     * session.
     */
    private void sendUndeliveredReports() {
        Logger.log("Agent: Sending undelivered reports. ");
        Cursor cursor = commandQueue.getUndelivered();
        if (cursor.moveToFirst()) {
            do {
                String sessionId = cursor.getString(cursor.getColumnIndexOrThrow("sessionId"));
                String commandType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String requestId = cursor.getString(cursor.getColumnIndexOrThrow("entryId"));
                String applicationId = cursor.getString(cursor.getColumnIndexOrThrow("appId"));
                int errorCode = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
                String userExperienceType = cursor.getString(cursor.getColumnIndexOrThrow("uExpType"));
                String name = "";
                String version = "";

                // Rows with app id "-1" are not tied to a catalogue entry; buildCommandIntent uses
                // "-1" for report_details and report_inventory. For these rows name and version
                // stay empty.
                if (!applicationId.equals("-1")) {
                    Cursor cursorApp = catalogueController.getEntry(Integer.parseInt(applicationId));
                    // The catalogue row is read without checking the result of moveToFirst, so the
                    // entry must still exist.
                    cursorApp.moveToFirst();
                    name = cursorApp.getString(cursorApp.getColumnIndexOrThrow("display_name"));
                    version = cursorApp.getString(cursorApp.getColumnIndexOrThrow("version"));
                    cursorApp.close();
                }

                CommandResponse response = pushClient.sendPushResult("push_result", applicationId, name, version,
                        errorCode, sessionId, commandType, requestId, userExperienceType);

                if (response == null) {
                    Logger.log("Agent: Command response is empty.");

                    if (!AppSettings.isPreloadedAutoUpdate(getApplication())
                            && !AppSettings.isSilentAutoUpdate(getApplication())) {
                        scheduleNextAlarm(this, getApplication(), true);
                        stopIfDone();
                    }

                    return;
                }
                if ("18".equalsIgnoreCase(response.getResultCode())) {
                    Logger.log("Agent: No command is available. Let's keep the session id and wait for a new nudge");
                    return;
                }
                if (!response.getResultCode().equalsIgnoreCase("0")) {
                    Logger.log("Agent: Received Message with ERROR code: " + response.getResultCode());
                    return;
                }
                // Any reply other than end_session is followed by a fresh poll through
                // checkCommands; the reply itself is not processed here.
                if (!response.getType().equalsIgnoreCase("end_session")) {
                    checkCommands();
                } else {
                    // Only an end_session reply removes the delivered row from the queue.
                    commandQueue.delete(requestId);
                    ((HugoApplication) getApplication()).setSessionId("");
                }
            } while (cursor.moveToNext());
        } else {
            Logger.log("Agent: There are no pending reports. ");
        }

        cursor.close();
    }

    /**
     * Deletes queued user_confirmed commands that belong to a session other than the current one.
     * The queue is queried twice because the first cursor is handed to ContentCache.dump.
     */
    private void removeExpiredCommands() {
        ContentCache.dump(commandQueue.getByRequestId(""));

        Cursor c = commandQueue.getByRequestId("");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    String sessionId = c.getString(c.getColumnIndexOrThrow("sessionId"));
                    // Only user_confirmed rows are dropped; silent and user_notified rows stay,
                    // whatever their session.
                    if ("user_confirmed".equals(c.getString(c.getColumnIndexOrThrow("uExpType")))
                            && !sessionId.equalsIgnoreCase(((HugoApplication) getApplication()).getSessionId())) {
                        String requestId = c.getString(c.getColumnIndexOrThrow("entryId"));
                        commandQueue.delete(requestId);
                    }
                } while (c.moveToNext());
            }

            c.close();
        }
    }

    /**
     * Stores the wall-clock time at which the device last booted, computed from the current time
     * and the time elapsed since boot. This value is the base for the setup-wizard and
     * silent-install deadlines.
     */
    private void recordFirstBootTime() {
        long timeSinceBoot = SystemClock.elapsedRealtime();
        storeFirstBootTime(System.currentTimeMillis(), timeSinceBoot);
    }

    /**
     * Starts the agent.
     */
    private void startProcess() {
        // Each pass either returns or uses continue to start over after a state change: the wizard
        // switch is off, the wizard content arrived after the OEM wizard had already finished, or
        // the download reported state 9 or 6. deadline starts at 15 minutes (900000 ms) and
        // becomes 24 hours (86400000 ms) when TEST_SERVER is empty. It limits how long after first
        // boot core installs are retried and gates campaign notifications.
        long deadline = 900000L;

        while (true) {
            Logger.log("Agent: Start process.");

            Application application = getApplication();
            // The wizard status read here picks the branch: any value other than 0 runs the
            // silent-mode block, and 0 runs the wizard-content download further down. Status 2 is
            // the value this class writes when the wizard is switched off or its retries run out.
            int swStatus = AppSettings.getSetupWizardStatus(application);

            // Outside status 2, the SIM identity is checked on every pass. The first IMSI seen is
            // stored; a different one invalidates the cached flag set, resets the IDM data and
            // restarts IDM detection.
            if (swStatus != 2) {
                String imsi = NetworkUtils.readImsi(application);

                if (imsi != null && imsi.length() != 0) {
                    String imsiValue = AppSettings.getImsi(application);
                    if (imsiValue.length() == 0) {
                        Logger.log("Agent: Imsi not set imsi(" + imsi + ") imsiValue(" + imsiValue + ")");

                        AppSettings.setImsi(application, imsi);
                    } else if (!imsi.equals(imsiValue)) {
                        Logger.log("Agent: Imsi is not the same as the last one stored. Getting the flagset again");

                        flagSetManager.invalidate(application);
                        AppSettings.setImsi(application, imsi);

                        ((HugoApplication) application).getIdmController().reset();
                        ImsiHelper.startIdmDetection(application);
                    } else {
                        Logger.log("Agent: Imsi matches the one stored imsi(" + imsi + ") imsiValue(" + imsiValue + ")");
                    }
                } else if (AppSettings.getImsi(application).length() == 0) {
                    Logger.log("Agent: Unable to get the imsi of the current card. Reseting the IDM info");

                    ((HugoApplication) application).getIdmController().reset();
                }
            }

            if (swStatus != 0) {
                Logger.log("Agent: Check if we are able to start silent mode.");

                // Labelled block: break silentMode skips the remaining silent-mode steps once an
                // install has started and lands on the alarm logic after the block.
                silentMode: {
                    // Silent mode runs for status 2. It also runs for status 1 when the OEM wizard
                    // has finished or its timeout arrived, and neither has the wizard notification
                    // been sent nor the wizard been viewed. Every other combination only logs.
                    // Example: status 1, OEM wizard finished, notification already sent, so silent
                    // mode is skipped.
                    if (swStatus != 2 && (swStatus != 1
                            || !AppSettings.isOemWizardFinished(getApplication())
                            && !AppSettings.isTimeoutReceived(getApplication())
                            || AppSettings.isWizardNotificationSent(application)
                            || AppSettings.isSetupWizardViewed(application))) {
                        Logger.log("Agent: Will not process silent mode. Setup Wizard status: " + swStatus
                                + ".\n Timeout received: " + AppSettings.isTimeoutReceived(application)
                                + ".\n is OEM Wizard Finished: " + AppSettings.isOemWizardFinished(getApplication())
                                + ".\n is OEM Wizard Viewed: " + AppSettings.isSetupWizardViewed(getApplication())
                                + ".\n Is Setup Wizar notification sent: "
                                + AppSettings.isWizardNotificationSent(application) + ". ");
                    } else {
                        Logger.log("Agent: Checking for new updates.");

                        Logger.log("Agent: processing silent mode.");
                        boolean seenWizard = ((HugoApplication) getApplication()).hasSeenWizard();
                        // Even after passing the gate, a user who has not seen the wizard gets no
                        // silent mode unless the status is 2.
                        if (!seenWizard && AppSettings.getSetupWizardStatus(getApplication()) != 2) {
                            Logger.log("Agent: This is vanilla and setup wizard is not done yet, so no processSilentMode.");
                        } else {
                            // Clearing sleep mode removes one of the conditions under which
                            // handleNetworkChange revalidates the connection.
                            AppSettings.setSleepMode(getApplication(), false);

                            if (AppSettings.TEST_SERVER.equals("")) {
                                deadline = 86400000L;
                            }

                            Application app = getApplication();

                            // While a preloaded auto-update is pending, the whole inventory and
                            // install step is skipped. Only the alarm logic after the block runs,
                            // and it holds off as well.
                            if (!AppSettings.isPreloadedAutoUpdate(app)) {
                                // Repeats the SIM check for this path, which also covers status 2,
                                // the case skipped by the check above. Here an unset IMSI and a
                                // changed IMSI both restart IDM detection.
                                String imsi = NetworkUtils.readImsi(app);

                                if (imsi != null && imsi.length() != 0) {
                                    String imsiValue = AppSettings.getImsi(app);
                                    if (imsiValue.length() != 0 && imsi.equals(imsiValue)) {
                                        Logger.log("Agent: Imsi matches the one stored imsi(" + imsi + ") imsiValue("
                                                + imsiValue + ")");
                                    } else {
                                        Logger.log("Agent: Imsi not set or different from the one previously stored imsi("
                                                + imsi + ") imsiValue(" + imsiValue + ")");

                                        AppSettings.setImsi(app, imsi);

                                        ((HugoApplication) app).getIdmController().reset();
                                        ImsiHelper.startIdmDetection(app);
                                    }
                                } else if (AppSettings.getImsi(app).length() == 0) {
                                    Logger.log("Agent: Unable to get the imsi of the current card. Reseting the IDM info");

                                    ((HugoApplication) app).getIdmController().reset();
                                }

                                Logger.log("Agent: Starting inventory check.");
                                // Everything after this depends on a successful global request. On
                                // failure this pass installs nothing and goes straight to the
                                // alarm logic.
                                if (!checkGlobalRequest()) {
                                    Logger.log("Agent: Check inventory request was not successful. Will not process silent mode.");
                                } else {
                                    Logger.log("Agent: Checking for undelivered reports.");
                                    sendUndeliveredReports();

                                    Logger.log("Agent: Removing expired commands from database.");
                                    removeExpiredCommands();

                                    Cursor cursorFinished = commandQueue.getFinished();
                                    ContentCache.dump(cursorFinished);

                                    if (!cursorFinished.isClosed()) {
                                        cursorFinished.close();
                                    }

                                    // installNext and the force-quit path set busy, and no silent
                                    // install starts while it is set.
                                    if (AppSettings.isBusy(app)) {
                                        Logger.log("Agent: GUI application is busy. Postponing silent installations.");
                                    } else if (seenWizard) {
                                        long currTime = System.currentTimeMillis();
                                        long firstBootTime = AppSettings.getLong(getApplication(), "firstboottime");

                                        Logger.log("Agent: Check if silent installation deadline has passed before trying to install silent auto update or core installations.");

                                        // Once the deadline has passed since first boot, core
                                        // installation is abandoned and recorded as done. Example:
                                        // with a 24-hour deadline, first boot 25 hours ago and
                                        // core not installed, coreinstalled becomes true and the
                                        // core branch below is skipped.
                                        if (currTime - firstBootTime > deadline && !AppSettings.isCoreInstalled(app)) {
                                            AppSettings.putBoolean(app, "coreinstalled", true);
                                        }

                                        // This application's own auto-update is checked before the
                                        // core apps. When one exists it is queued alone and
                                        // installed silently, and the preloaded flag holds off
                                        // alarms until processPackageChange sees the new package.
                                        if (!AppSettings.isCoreInstalled(app)) {
                                            Logger.log("Agent: Core applications are not installed. ");

                                            Cursor cursorPending = catalogueController.getAutoUpdate(getPackageName());
                                            if (cursorPending.moveToFirst()) {
                                                Logger.log("Agent: There is an auto-update available.");
                                                AppSettings.setPreloadedAutoUpdate(app, true);
                                                String entryId = cursorPending.getString(
                                                        cursorPending.getColumnIndex("entryId"));
                                                cursorPending.close();
                                                pendingInstalls = new ArrayList<>();
                                                pendingInstalls.add(entryId);
                                                installNext(true);
                                                clearCompletedWizardFlags();
                                                break silentMode;
                                            }

                                            cursorPending.close();

                                            if (!AppSettings.isCatalogueReady(app)) {
                                                AppSettings.putBoolean(app, "catalogueready", true);
                                            }

                                            // True means a core install has started. False means
                                            // none were queued, and the flow continues to the
                                            // auto-install step.
                                            if (installCoreApplications()) {
                                                break silentMode;
                                            }
                                        } else {
                                            // With core apps done, queued delayed push commands
                                            // get their turn.
                                            Logger.log("Agent: ExistsDelayedCommands("
                                                    + hasPendingInstallations(getApplication()) + ") ");

                                            checkDelayedCommands(app);
                                        }

                                        // Auto-install mode 0 starts no silent installs here. Mode
                                        // 1 installs only updates (onlyUpdates is true), and any
                                        // other non-zero mode installs every installable entry.
                                        int autoInstall = AppSettings.getAutoInstallMode(app);
                                        if (autoInstall != 0) {
                                            if (AppSettings.isInForeground(app)) {
                                                Logger.log("Agent: GUI is currently in foreground. Postponing silent installations.");
                                            } else if (AppSettings.isBusy(getApplication())) {
                                                Logger.log("Agent: Busy is set to true. Postponing silent installations.");
                                            } else {
                                                installVodafoneServices(autoInstall == 1);
                                            }
                                        }

                                        // Campaign notifications start only once the wizard status
                                        // is 2 or the deadline has passed since first boot.
                                        if (AppSettings.getSetupWizardStatus(app) == 2 || currTime - firstBootTime > deadline) {
                                            Logger.log("Agent: Checking for Campaigns notifications.");

                                            Intent intent = new Intent(this, NotificationsTriggerListener.class);
                                            intent.setAction("com.ixvoza.vodafone360updates.notifications.action.SCHEDULED");
                                            getApplication().startService(intent);
                                        }
                                    } else if (AppSettings.isSilentModeAllowed(getApplication())) {
                                        int autoInstall = AppSettings.getAutoInstallMode(app);
                                        if (autoInstall != 0) {
                                            if (AppSettings.isInForeground(app)) {
                                                Logger.log("Agent: GUI is currently in foreground. Postponing silent installations.");
                                            } else if (AppSettings.isBusy(getApplication())) {
                                                Logger.log("Agent: Busy is set to true. Postponing silent installations.");
                                            } else {
                                                installVodafoneServices(autoInstall == 1);
                                            }
                                        }

                                        Logger.log("Agent: Checking for Campaigns notifications.");

                                        Intent intent = new Intent(this, NotificationsTriggerListener.class);
                                        intent.setAction("com.ixvoza.vodafone360updates.notifications.action.SCHEDULED");
                                        getApplication().startService(intent);
                                    }
                                }
                            }
                        }
                    }
                }

                // After silent mode there are three cases. If an install is still queued,
                // onInstallFinished schedules the next alarm once the queue empties; if an
                // auto-update is pending, processPackageChange takes over; otherwise a retry alarm
                // is set and the agent tries to stop.
                if (pendingInstalls.size() > 0) {
                    Logger.log("Agent: Installation process still ongoing, will not set alarm.");
                } else if (!AppSettings.isPreloadedAutoUpdate(getApplication())
                        && !AppSettings.isSilentAutoUpdate(getApplication())) {
                    scheduleNextAlarm(this, application, true);
                    stopIfDone();
                } else {
                    Logger.log("Agent: In the middle of an auto-update, will not set alarm.");
                }
                return;
            }

            // Only status 0 reaches this point.
            Logger.log("Agent: Setup Wizard content is not yet downloaded.");

            // The flag is checked and set under the agent's monitor, so two passes cannot both
            // start the download. The flag is persisted, and the failure and restart paths below
            // clear it again.
            synchronized (this) {
                if (AppSettings.isContentDownloadStarted(application)) {
                    Logger.log("Agent: Setup Wizard content download was already started so stop.");
                    return;
                }

                AppSettings.setContentDownloadStarted(application, true);
            }
            // Puts the service in the foreground with the keep-alive notification while the wizard
            // is still pending.
            keepAliveWhileWizardPending();

            Application app = getApplication();

            // A cached flag set is reused. Otherwise a failed fetch frees the download flag,
            // schedules a one-minute wizard retry and stops.
            if (!AppSettings.isFlagSetCached(app) && !flagSetManager.fetchFlags(app)) {
                Logger.log("Agent: It was not possible to get Setup Wizard the flags set. Will retry again later. ");
                AppSettings.setContentDownloadStarted(app, false);
                setSetupWizardAlarm(app, false);
                stopIfDone();
                return;
            }

            // Checked again now that the flag set is available, because this method's conditions
            // read wizard settings.
            keepAliveWhileWizardPending();

            // When the wizard is switched off, it is marked as notified and finished, the
            // keep-alive notification and wizard alarm are dropped, and status becomes 2. The loop
            // then restarts straight into silent mode.
            if (!AppSettings.isSetupWizardEnabled(app)) {
                Logger.log("Agent: Setup Wizard global switch is off.");

                AppSettings.putBoolean(getApplication(), "wizardnotificationsent", true);
                AppSettings.setWizardFinished(getApplication(), true);
                stopKeepAliveNotification();
                cancelSetupWizardAlarm(app);

                AppSettings.setSetupWizardStatus(getApplication(), 2);
                if (AppSettings.isContentDownloadStarted(getApplication())) {
                    AppSettings.setContentDownloadStarted(getApplication(), false);
                }
                // we start again to perform the detection without waiting
                continue;
            }

            // Because of short-circuit evaluation, the URL request is made only when an
            // auto-update is required. buildDownloadUrl also stores downloadUrl, which installNext
            // hands to the installer. The package name queued here does not parse as an integer,
            // so installNext installs it by package rather than by entry id.
            if (AppSettings.isAutoUpdateRequired(app) && buildDownloadUrl(getPackageName()) != null) {
                Logger.log("Agent: Updates auto-update is required and available.");

                AppSettings.setPreloadedAutoUpdate(app, true);

                pendingInstalls = new ArrayList<>();
                pendingInstalls.add(getPackageName());

                installNext(true);
                clearCompletedWizardFlags();
                return;
            }

            // The OEM wizard finish actions come from the flag set when present, otherwise from
            // the defaults held by FlagSetManager.
            String[] intentArray = AppSettings.getOemWizardActions(app);
            if (intentArray != null) {
                Logger.log("Agent: Registering received OEM wizard finish action intents. ");

                ((HugoApplication) app).registerOemWizardActions(intentArray);
            } else {
                Logger.log("Agent: Getting and registering hardcoded OEM wizard finish action intents.");

                String[] hardcoded = flagSetManager.getDefaultOemActions();

                ((HugoApplication) app).registerOemWizardActions(hardcoded);
            }

            if (AppSettings.isIdmSupported(app)) {
                Logger.log("Agent: Opco supports IDM.");

                ImsiHelper.startIdmDetection(app);
            } else {
                Logger.log("Agent: Opco does not support IDM. Skipping Msisdn Detection and all other IDM tasks.");
            }

            Logger.log("Agent: Start downloading the Setup Wizard data. ");

            // The download result decides what happens next. 0 continues below. 9 and 6 force
            // status 2 and restart the loop. STATUS_WAITING leaves the agent waiting for a
            // listener callback that calls startProcess, such as onServiceResult. Any other value
            // schedules a retry.
            int state = flagSetManager.downloadWizardContent();
            if (state == 0) {
                // After a successful download, the retry counter goes back to 1, the same value
                // resetSwRetries writes.
                if (AppSettings.getInt(app, "currentswretry") != 1) {
                    AppSettings.putInt(app, "currentswretry", 1);
                }

                checkDelayedCommands(app);

                // Setting time out for Setup Wizard notification
                long timeout = !AppSettings.TEST_SERVER.equals("") ? 900000L : 86400000L;

                long currentTime = System.currentTimeMillis();
                long firstBootTime = AppSettings.getLong(getApplication(), "firstboottime");

                // If the content is ready, the OEM wizard has finished or timed out, the wizard is
                // not viewed and the timeout window is still open, the loop restarts at once so
                // the status is read again. Example: 24-hour window, first boot 3 hours ago, OEM
                // wizard finished, so the loop restarts.
                if ((AppSettings.isOemWizardFinished(getApplication()) || AppSettings.isTimeoutReceived(getApplication()))
                        && !AppSettings.isSetupWizardViewed(getApplication())
                        && currentTime - firstBootTime < timeout) {
                    Logger.log("Agent: Wizard content download is complete. OEM wizard already finished will proccess silent mode. ");
                    if (AppSettings.isContentDownloadStarted(getApplication())) {
                        AppSettings.setContentDownloadStarted(getApplication(), false);
                    }
                    continue;
                }

                // Otherwise the agent waits for the OEM wizard or the timeout, using a normal
                // alarm rather than a retry alarm.
                Logger.log("Agent: Wizard content download is complete. No OEM Wizard event received nor time out. Set next alarm. ");
                AppSettings.setContentDownloadStarted(app, false);
                scheduleNextAlarm(this, app, false);
                stopIfDone();
            } else {
                // States 9 and 6 end the wizard phase: status 2 is set and the loop restarts, so
                // the silent-mode path runs within the same call.
                if (state == 9 || state == 6) {
                    AppSettings.setContentDownloadStarted(app, false);
                    cancelSetupWizardAlarm(app);
                    AppSettings.setSetupWizardStatus(app, 2);
                    // we start again to perform the flagset retrieval immediately
                    continue;
                }

                if (state != FlagSetManager.STATUS_WAITING) {
                    Logger.log("Agent: Setup Wizard content download failed. Will re-schedule a retry. ");
                    AppSettings.setContentDownloadStarted(app, false);
                    setSetupWizardAlarm(app, false);
                    stopIfDone();
                } else {
                    Logger.log("Agent: Setup Wizard is going to sleep and wait for the callback to wake it up.");
                }
            }
            return;
        }
    }

    /**
     * Decides how to carry out a push command. Returns the report intent to send, or null when
     * nothing is reported now: an install or uninstall started, a campaign was handled, a
     * confirmation was already shown, or the type is unknown. REPORT_DETAILS holds five strings
     * [entry id, name, version, code, type] for results. Status reports hold seven, ending with
     * ["user_notified" or "response_delayed", session id, request id], and processReportIntent and
     * processReport read indices 5 and 6 of those.
     */
    private Intent buildCommandIntent(ContentValues values, Map images, String type, String sessionId,
            String requestId, String userExperience, boolean delayedProcessing, CampaignResponse campaignResponse) {
        Application application = getApplication();

        ContentCache.dump(commandQueue.getFinished());

        Logger.log("Agent: SWStatus(" + AppSettings.getSetupWizardStatus(getApplication()) + ") CoreInstalled("
                + AppSettings.isCoreInstalled(getApplication()) + ") ExistsDelayedCommands("
                + hasPendingInstallations(getApplication()) + ") IsInForeground("
                + AppSettings.isInForeground(application) + ") IsBusy(" + AppSettings.isBusy(application)
                + ") ProcessingDelayed(" + delayedProcessing + ")");

        Intent report;

        // An install runs now only when wizard status is 2, core apps are installed, no delayed
        // command is waiting (unless this is the delayed run), and the GUI is in the background.
        // busy must also match the kind of run: set for a delayed run, since checkDelayedCommands
        // sets it first, and clear for a fresh command. Example: a fresh command while busy is
        // true goes to the delay branch.
        if (type.equalsIgnoreCase("install")) {
            // verifying if we are able to proceed with the installation
            if (AppSettings.getSetupWizardStatus(application) == 2
                    && AppSettings.isCoreInstalled(application)
                    && (delayedProcessing || !hasPendingInstallations(getApplication()))
                    && !AppSettings.isInForeground(application)
                    && (delayedProcessing && AppSettings.isBusy(application)
                            || !delayedProcessing && !AppSettings.isBusy(application))) {
                Logger.log("Agent: Install command received for application: " + values.getAsInteger("entryId") + ". ");

                // check if it's installed or not, we just report success otherwise
                if (catalogueController.getInstallStatus(values) == 0) {
                    Logger.log("Agent: Installing application command for application allready installed. ");

                    String entryId = values.getAsString("entryId");
                    String name = values.getAsString("display_name");
                    String version = values.getAsString("version");

                    report = new Intent(application, Agent.class);
                    report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                    report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                            new String[]{String.valueOf(entryId), name, version, String.valueOf(6), type});
                } else {
                    // The entry is stored before acting, so later lookups by entry id (getEntry
                    // below, and the notifications) find it.
                    catalogueController.insertEntry(values, images);

                    // The user should confirm the installation before actually installing the application
                    if ("user_confirmed".equals(userExperience)) {
                        // A user_confirmed command shows its notification only once: the row moves
                        // to status 3 and a user_notified status report is returned. If the user
                        // was already notified, nothing is reported and the method falls through
                        // to null.
                        if (!commandQueue.wasUserNotified(requestId)) {
                            // The delayed run set busy before calling in. No install starts on
                            // this path, so busy is cleared here and listeners are told.
                            if (delayedProcessing) {
                                // we've finished the delayed install, let's clean the busy status
                                AppSettings.putBoolean(getApplication(), "busy", false);
                                sendBroadcast(new Intent("com.ixvoza.vodafone360updates.intent.action.BUSY_STOPPED"));
                            }

                            showUserExperienceNotification(commandQueue.getByRequestId(requestId),
                                    values.getAsString("entryId"), values.getAsString("display_name"), 0);

                            commandQueue.setStatus(requestId, 3);

                            String entryId = values.getAsString("entryId");
                            String name = values.getAsString("display_name");
                            String version = values.getAsString("version");

                            report = new Intent(application, Agent.class);
                            report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                            report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                                    new String[]{String.valueOf(entryId), name, version, String.valueOf(0),
                                            "user_notified", sessionId, requestId});
                            return report;
                        }
                    } else if ("user_notified".equals(userExperience) || "silent".equals(userExperience)) {
                        // user_notified and silent commands install their single entry through the
                        // normal queue, which replaces pendingInstalls and closingServices.
                        int appIdentifier = values.getAsInteger("entryId");

                        Logger.log("Agent: Check for Vodafone single services to install.");

                        Application app = getApplication();

                        // We need to finish the installation process for a single application before proceeding with next command
                        pendingInstalls = new ArrayList<>();
                        closingServices = new ArrayList<>();

                        Cursor cursor = catalogueController.getEntry(appIdentifier);
                        int entryIdCol = cursor.getColumnIndexOrThrow("entryId");

                        // With a low battery the command ends with code 9 instead of installing.
                        if (!BatteryChecker.hasEnoughBattery(app)) {
                            Logger.log("Agent: Low battery. Will not proceed with single installation.");

                            int nameCol = cursor.getColumnIndexOrThrow("display_name");
                            int versionCol = cursor.getColumnIndexOrThrow("version");

                            cursor.moveToFirst();
                            String id = cursor.getString(entryIdCol);
                            String serviceName = cursor.getString(nameCol);
                            String serviceVersion = cursor.getString(versionCol);

                            Cursor c = commandQueue.getByApp(id, "install");

                            // If no install command is stored for this entry, the result goes
                            // straight to the push service and a delayed-command check starts.
                            // Otherwise, a row in status 6 (set by checkDelayedCommands before a
                            // delayed run) moves to status 7 with error 9 for that check to
                            // report. A row in any other status is reported through
                            // APP_PUSH_REPORT.
                            if (!c.moveToFirst()) {
                                pushClient.sendResult("installation_result", id, serviceName, serviceVersion, 9,
                                        installInProgress, true);

                                Logger.log("Agent: Instalation finished. Send intent to check the delayed commands that might exist.");
                                Intent i = new Intent(this, Agent.class);
                                i.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_DELAYED");
                                startService(i);
                            } else {
                                Intent i = new Intent(this, Agent.class);

                                String status = c.getString(c.getColumnIndex("status"));
                                String requestedId = c.getString(c.getColumnIndex("entryId"));
                                Logger.log("Agent: Current entry Status(" + status + ")");

                                if (6 == Integer.parseInt(status)) {
                                    commandQueue.setStatus(requestedId, 7);
                                    commandQueue.setError(requestedId, 9);

                                    i.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_DELAYED");
                                } else {
                                    i.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                                }

                                i.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                                        new String[]{id, serviceName, serviceVersion, String.valueOf(9), "install"});

                                startService(i);
                            }

                            c.close();
                        } else {
                            int packageCol = cursor.getColumnIndexOrThrow("package_name");

                            if (cursor.moveToFirst()) {
                                String id = cursor.getString(entryIdCol);
                                pendingInstalls.add(id);

                                // Silent installs never ask to close a running app. For other
                                // experiences, an entry whose package is running is added to
                                // closingServices.
                                if (!"silent".equals(userExperience) && isPackageRunning(cursor.getString(packageCol))) {
                                    closingServices.add(id);
                                }
                            }

                            cursor.close();

                            Logger.log("Agent: " + pendingInstalls.size() + " Vodafone services to install. Ids: "
                                    + pendingInstalls);

                            // A running target blocks the install: busy is set, and an ongoing,
                            // non-clearable notification carrying both id lists is shown instead
                            // of installing.
                            if (closingServices.size() > 0) {
                                Logger.log("Agent: Need to close " + closingServices.size()
                                        + " Vodafone services before updating.");

                                forceQuitPending = false;

                                AppSettings.putBoolean(app, "busy", true);

                                Intent i = new Intent("com.ixvoza.vodafone360updates.intent.action.FORCE_QUIT");
                                i.putStringArrayListExtra(
                                        "com.ixvoza.vodafone360updates.intent.extra.notification.FQ_IDS",
                                        closingServices);
                                i.putStringArrayListExtra(
                                        "com.ixvoza.vodafone360updates.intent.extra.notification.IDS",
                                        pendingInstalls);
                                showNotification(2, i);
                            } else if (pendingInstalls.size() > 0) {
                                AppSettings.putBoolean(getApplication(), "apppushinstall", true);
                                Logger.log("Agent: Will install " + pendingInstalls.size() + " Vodafone services. Ids: "
                                        + pendingInstalls);
                                installNext(false);
                                clearCompletedWizardFlags();
                            } else {
                                Logger.log("Agent: Nothing to install.");
                            }
                        }
                    }
                    report = null;
                }
            } else {
                // A delayed command gets status 5 unless it is already pending, is stored in the
                // catalogue if not installed, and is answered with a response_delayed status
                // report.
                Logger.log("Agent: Delaying install command requestId(" + requestId + ")");
                if (!commandQueue.isPending(requestId)) {
                    commandQueue.setStatus(requestId, 5);
                }

                if (catalogueController.getInstallStatus(values) != 0) {
                    catalogueController.insertEntry(values, images);
                }

                String entryId = values.getAsString("entryId");
                String name = values.getAsString("display_name");
                String version = values.getAsString("version");

                report = new Intent(application, Agent.class);
                report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                        new String[]{String.valueOf(entryId), name, version, String.valueOf(0),
                                "response_delayed", sessionId, requestId});
            }
        } else if (type.equalsIgnoreCase("uninstall")) {
            // verifying if we are able to proceed with an uninstall
            if (AppSettings.getSetupWizardStatus(getApplication()) == 2
                    && AppSettings.isCoreInstalled(getApplication())
                    && (delayedProcessing || !hasPendingInstallations(getApplication()))
                    && !AppSettings.isInForeground(application)
                    && (delayedProcessing && AppSettings.isBusy(application)
                            || !delayedProcessing && !AppSettings.isBusy(application))) {
                Logger.log("Agent: Proceeding with uninstall of application: " + values.getAsInteger("entryId") + ". ");

                // package is not installed, we'll just report success
                if (catalogueController.getInstallStatus(values) == 2) {
                    // Install status 2 is logged as not installed, so code 7 is reported as the
                    // uninstall result.
                    Logger.log("Agent: Uninstalling application command for application not installed. ");

                    String entryId = values.getAsString("entryId");
                    String name = values.getAsString("display_name");
                    String version = values.getAsString("version");

                    report = new Intent();
                    report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                    report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                            new String[]{String.valueOf(entryId), name, version, String.valueOf(7), type});
                } else {
                    catalogueController.insertEntry(values, images);

                    // Follows the same one-time confirmation flow as installs. The difference is
                    // that a delayed run clears busy here even when the user was already notified.
                    if ("user_confirmed".equals(userExperience)) {
                        if (delayedProcessing) {
                            // we've finished the delayed uninstall, let's clean the busy status
                            AppSettings.putBoolean(getApplication(), "busy", false);
                            sendBroadcast(new Intent("com.ixvoza.vodafone360updates.intent.action.BUSY_STOPPED"));
                        }

                        if (!commandQueue.wasUserNotified(requestId)) {
                            showUserExperienceNotification(commandQueue.getByRequestId(requestId),
                                    values.getAsString("entryId"), values.getAsString("display_name"), 0);

                            commandQueue.setStatus(requestId, 3);

                            String entryId = values.getAsString("entryId");
                            String name = values.getAsString("display_name");
                            String version = values.getAsString("version");

                            report = new Intent(application, Agent.class);
                            report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                            report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                                    new String[]{String.valueOf(entryId), name, version, String.valueOf(0),
                                            "user_notified", sessionId, requestId});
                            return report;
                        }
                    } else if ("user_notified".equals(userExperience) || "silent".equals(userExperience)) {
                        // user_notified and silent uninstalls start at once with busy set. The
                        // result is reported later from the package-removed event, through the
                        // stored uninstall event and sendEventReport.
                        String appId = values.getAsString("entryId");
                        AppSettings.putBoolean(getApplication(), "busy", true);
                        if (installer == null) {
                            loadControllers();
                            installer = new Installer((HugoApplication) getApplication(), this, true);
                        }

                        installer.setSilent(true);
                        installer.uninstall(appId);
                    }
                    report = null;
                }
            } else {
                // Delayed the same way as installs.
                Logger.log("Agent: Delaying uninstall command requestId(" + requestId + ")");
                if (!commandQueue.isPending(requestId)) {
                    commandQueue.setStatus(requestId, 5);
                }

                if (catalogueController.getInstallStatus(values) != 0) {
                    catalogueController.insertEntry(values, images);
                }

                String entryId = values.getAsString("entryId");
                String name = values.getAsString("display_name");
                String version = values.getAsString("version");

                report = new Intent(application, Agent.class);
                report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                        new String[]{String.valueOf(entryId), name, version, String.valueOf(0),
                                "response_delayed", sessionId, requestId});
            }
        } else if (type.equalsIgnoreCase("report_details")) {
            // Both report types use "-1" as the entry id with an empty name and version; the type
            // goes in the fifth slot for processReportIntent.
            Logger.log("Agent: Proceeding with the gathering of device information. ");

            report = new Intent();
            report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
            report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                    new String[]{"-1", "", "", String.valueOf(0), type});
        } else if (type.equalsIgnoreCase("report_inventory")) {
            Logger.log("Agent: Proceeding with the gathering of device inventory. ");

            report = new Intent();
            report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
            report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                    new String[]{"-1", "", "", String.valueOf(0), type});
        } else if (type.equalsIgnoreCase("campaign")) {
            // Campaigns are stored and acted on only once the wizard status is 2; before that they
            // are delayed like other commands.
            if (AppSettings.getSetupWizardStatus(application) == 2) {
                Logger.log("Agent: Received push campaign. ");

                campaignController.insertCampaigns(campaignResponse, configController, sessionId, requestId);

                // A campaign may target a persona that is not stored yet, so the persona list is
                // refreshed before the notifications service runs.
                if (campaignController.hasMissingPersona(syncController)) {
                    Logger.log("Agent: There is a missing persona. Requesting personas. ");
                    checkPersonas();
                }

                // The notifications service is started with the PUSH action to evaluate the new
                // campaigns.
                Intent intent = new Intent(getApplication(), NotificationsTriggerListener.class);
                intent.setAction("com.ixvoza.vodafone360updates.notifications.action.PUSH");
                getApplication().startService(intent);
                report = null;
            } else {
                Logger.log("Agent: Delaying campaigns command requestId(" + requestId + ")");
                if (!commandQueue.isPending(requestId)) {
                    commandQueue.setStatus(requestId, 5);
                }

                report = new Intent(application, Agent.class);
                report.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                report.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                        new String[]{"-1", "", "", String.valueOf(0), "response_delayed", sessionId, requestId});
            }
        } else {
            Logger.log("Agent: Unsuported command type(" + type + ")");
            report = null;
        }

        return report;
    }

    /**
     * Posts one of the agent's notifications. Type 4 is the wizard notification and is posted
     * regardless of the deadline. Every other type waits until wizard status is 2 or the timeout
     * since first boot has passed. Type 2 is ongoing and cannot be cleared, type 6 opens the
     * details screen for a push command, and types other than 3 and 4 open NotificationActivity.
     */
    private void showNotification(int type, Intent intent) {
        Logger.log("Agent: Displaying new notification for intent => " + intent.toString());

        // The deadline check below needs a first-boot time, so one is recorded now if it is still
        // unset.
        if (AppSettings.getLong(getApplication(), "firstboottime") == -1L) {
            recordFirstBootTime();
        }

        long currentTime = System.currentTimeMillis();
        long firstBootTime = AppSettings.getLong(getApplication(), "firstboottime");

        // keep-alive notifications are shown regardless of the deadline
        if (type != 4) {
            long timeout = !AppSettings.TEST_SERVER.equals("") ? 900000L : 86400000L;

            // Example: with a 24-hour timeout, status 1 and first boot 2 hours ago, the
            // notification is dropped, not queued.
            if (AppSettings.getSetupWizardStatus(getApplication()) != 2 && currentTime - firstBootTime < timeout) {
                Logger.log("Agent: Will not show notifications. Wait untill dealine as passed or Updates has been opened. ");
                return;
            }
        }

        NotificationManager mng = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Any notification with id 3 is cancelled before a new one is posted.
        mng.cancel(3);

        if (type != 3 && type != 4) {
            intent.setClass(this, NotificationActivity.class);
            long timestamp = System.currentTimeMillis();

            Logger.log("Agent: Setting timestamp: " + timestamp);
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.timestamp", timestamp);
        }

        String titleText = null;
        String text;

        if (type == 3) {
            text = languageController.getString("ID PL_NOT_a");
        } else if (type == 4) {
            text = textResolver.getText("ID sw_notif_mainText");
        } else if (type == 6) {
            // A user-experience notification opens ApplicationDetailsActivity for the entry, with
            // a title chosen by experience and command type. When the experience is neither
            // user_confirmed nor user_notified, the incoming intent and a null title are used.
            String uExpType = intent.getStringExtra("uExpType");

            Intent i = new Intent(this, ApplicationDetailsActivity.class);
            i.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH");
            i.putExtra("entryId", intent.getIntExtra("entryId", -1));
            i.putExtra("uExpText", intent.getStringExtra("uExpText"));

            // each user experience notification gets its own id
            type = (int) System.currentTimeMillis();

            // From this point type holds a clock-derived value, used as the notification id so
            // each push notification gets its own slot in mng.notify.
            if ("user_confirmed".equals(uExpType)) {
                Logger.log("Agent: Setting notification for user confirmed experience.");
                if (intent.getStringExtra("type").equals("install")) {
                    i.putExtra("type", "install");
                    titleText = languageController.getString("ID uexp_confirmed_note_i");
                } else if (intent.getStringExtra("type").equals("uninstall")) {
                    i.putExtra("type", "uninstall");
                    titleText = languageController.getString("ID uexp_confirmed_note_u");
                }

                intent = i;
            } else if ("user_notified".equals(uExpType)) {
                Logger.log("Agent: Setting notification for user notified experience.");
                if (intent.getStringExtra("type").equals("install")) {
                    i.putExtra("type", "install");
                    titleText = languageController.getString("ID uexp_notified_note_i");
                } else if (intent.getStringExtra("type").equals("uninstall")) {
                    i.putExtra("type", "uninstall");
                    titleText = languageController.getString("ID uexp_notified_note_u");
                }

                intent = i;
            }

            // The title template is filled in from the entry's catalogue row.
            text = ActivityNavigator.formatText(titleText,
                    catalogueController.getEntry(intent.getIntExtra("entryId", -1)));
        } else {
            // Type 2 and any other type besides 3, 4 and 6 are posted with null text.
            text = null;
        }

        Notification notification;
        if (type == 4) {
            notification = new Notification(R.drawable.update_notification_ic,
                    textResolver.getText("ID sw_notif_mainTitle"), System.currentTimeMillis());
        } else {
            notification = new Notification(R.drawable.update_notification_ic, getString(R.string.app_name),
                    System.currentTimeMillis());
        }

        // Every notification cancels itself when tapped; type 2 instead stays as an ongoing event
        // the user cannot clear.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        if (type == 2) {
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }

        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code comes from the clock, so each notification gets a distinct
        // PendingIntent rather than updating an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The wizard notification replaces the keep-alive notification, so the foreground state is
        // dropped.
        if (type == 4) {
            notification.setLatestEventInfo(getApplicationContext(), textResolver.getText("ID sw_notif_mainTitle"),
                    text, contentIntent);
            stopKeepAliveNotification();
        } else {
            notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), text,
                    contentIntent);
        }

        mng.notify(type, notification);

        // These flags record what was posted. ongoingnotification is set for type 2;
        // wizardnotificationsent is set for type 4 and is read by checkSetupWizardNotification and
        // keepAliveWhileWizardPending.
        if (type == 2) {
            AppSettings.putBoolean(getApplication(), "ongoingnotification", true);
        } else if (type == 4) {
            AppSettings.putBoolean(getApplication(), "wizardnotificationsent", true);
        }
    }

    /**
     * Example: a wall clock of 1,000,000,000 ms and 3,600,000 ms since boot give 996,400,000 ms,
     * one hour earlier. The value is the start of the current boot session.
     */
    private void storeFirstBootTime(long systemTime, long elapsedTime) {
        long firstBootTime = systemTime - elapsedTime;

        Logger.log("Agent: Setting timestamp for first boot: [Date:"
                + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(Long.valueOf(firstBootTime))
                + " | Timestamp:" + firstBootTime + "]");

        AppSettings.putLong(getApplication(), "firstboottime", firstBootTime);
    }

    /**
     * The counter restarts at 1, the same value startProcess writes after a successful wizard
     * download.
     */
    protected static void resetSwRetries(Application application) {
        Logger.log("Agent: Reseting retries for next request.");
        if (AppSettings.getInt(application, "currentswretry") != 1) {
            AppSettings.putInt(application, "currentswretry", 1);
        }
    }

    /**
     * Schedules the regular SERVICE run; time is measured in elapsedRealtime milliseconds.
     */
    private static void scheduleServiceAlarm(Context context, long time) {
        Intent intent = new Intent(context, Agent.class);
        intent.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
        setAlarm(context, intent, time);
    }

    /**
     * Every alarm uses request code 0 and FLAG_UPDATE_CURRENT, so a new alarm with the same action
     * replaces the earlier one and only its extras are updated. ELAPSED_REALTIME_WAKEUP wakes the
     * device and is not affected by wall-clock changes. Example: if two removals fall within 1.4
     * s, both use ACTION_TIMEOUT_WAIT_UPDATE_EVENT, so only the second event id reaches
     * handleUninstallTimeout.
     */
    private static void setAlarm(Context context, Intent intent, long time) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
    }

    /**
     * Brings the catalogue in line with a package event, both for external events and for this
     * application's own auto-update. A removal is stored as an uninstall event and reported after
     * a 1.4-second timer. An addition or replacement updates the installed version and status and
     * is sent as install analytics; this application's own package is instead reported as an
     * install result to the push service.
     */
    private void handlePackageEvent(Intent intent, String action) {
        // The data string has the form "package:<name>", and the prefix is stripped.
        String packageName = intent.getDataString().replaceFirst("package:", "");
        Cursor cursor = catalogueController.query("package_name", packageName);

        // Packages missing from the catalogue are ignored.
        if (!cursor.moveToFirst()) {
            Logger.log("Agent: The package '" + packageName + "' is not part of the catalogue.");
            cursor.close();
        } else {
            String entryId = cursor.getString(cursor.getColumnIndexOrThrow("entryId"));
            String applicationVersion = cursor.getString(cursor.getColumnIndexOrThrow("version"));
            String localVersion = cursor.getString(cursor.getColumnIndexOrThrow("local_version"));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            String applicationName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));

            cursor.close();

            eventController.markChanged(entryId);

            if (!"android.intent.action.PACKAGE_ADDED".equals(action)
                    && !"android.intent.action.PACKAGE_REPLACED".equals(action)) {
                // A removal of an entry already in status 2 skips the event store and only resets
                // counters below.
                if ("android.intent.action.PACKAGE_REMOVED".equals(action) && status != 2) {
                    long time = System.currentTimeMillis();
                    Date date = new Date(time);
                    String timeStamp = new SimpleDateFormat("HH:mm:ss:SSS").format(date);

                    Logger.log("PackageBroadcastReceiver: External " + intent.getAction() + " for package("
                            + packageName + ") at " + time + " - " + timeStamp);

                    // The uninstall may be a real one or the first part of an update, so the event is
                    // stored and only reported after a timeout
                    synchronized (EventStore.LOCK) {
                        // Older events for the same package are flushed first, so only the newest
                        // removal waits on the timer.
                        Cursor oldEvents = eventStore.getByPackage(packageName);

                        if (oldEvents != null && oldEvents.moveToFirst()) {
                            Logger.log("Agent: Sending report for events with package_name(" + packageName + ").");
                            do {
                                sendEventReport(oldEvents);
                            } while (oldEvents.moveToNext());
                        }

                        String error = ErrorHandler.describe(0);

                        ContentValues values = new ContentValues();
                        values.put("package_name", packageName);
                        values.put("application_id", entryId);
                        values.put("service_name", applicationName);
                        values.put("service_version", applicationVersion);
                        values.put("error", error);
                        values.put("type", "uninstall");
                        // If an install command is stored for the entry, the event is marked as
                        // Push and carries that command's experience, session and request id;
                        // otherwise it is External.
                        Cursor commandInstallEvents = commandQueue.getByApp(entryId, "install");

                        if (!commandInstallEvents.moveToFirst()) {
                            values.put("context", "External");
                            values.put("use_case", "non-update");
                        } else {
                            values.put("context", "Push");
                            values.put("use_case", "app-push");

                            String userExperience = commandInstallEvents.getString(
                                    commandInstallEvents.getColumnIndex("uExpType"));
                            String sessionId = commandInstallEvents.getString(
                                    commandInstallEvents.getColumnIndex("sessionId"));
                            String requestId = commandInstallEvents.getString(
                                    commandInstallEvents.getColumnIndex("entryId"));

                            values.put("user_exp", userExperience);
                            values.put("session_id", sessionId);
                            values.put("request_id", requestId);
                        }

                        Logger.log("Agent: Adding uninstall event.");
                        long eventId = eventStore.insert(values);

                        Intent i = new Intent(this, Agent.class);
                        i.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_TIMEOUT_WAIT_UPDATE_EVENT");
                        i.putExtra("extra_event_id", eventId);
                        // After 1.4 seconds, handleUninstallTimeout sends the events if they still
                        // exist. A PACKAGE_REPLACED in between deletes them, so the removal that
                        // starts an update is never reported as an uninstall.
                        setAlarm(getApplication(), i, SystemClock.elapsedRealtime() + 1400L);
                        Logger.log("Agent: Setting timeout for 1,4 seconds for event id(" + eventId + ").");
                        return;
                    }
                }

                // Removals of status-2 entries and any other action only reset the notification
                // and error counters.
                ContentValues values = new ContentValues();
                values.put("update_notified", "0");
                values.put("error_count", "0");
                catalogueController.update(entryId, values);
            } else {
                String currLongVersion;

                // The installed version comes from PackageManager and is normalised; if the
                // package cannot be found, the catalogue version is used.
                try {
                    currLongVersion = AppDatabase.normalizeVersion(
                            String.valueOf(getPackageManager().getPackageInfo(packageName, 0).versionName));
                } catch (PackageManager.NameNotFoundException e1) {
                    Logger.logException(e1);
                    currLongVersion = applicationVersion;
                }

                // This application's own package is reported as an install result rather than
                // analytics, and only when its version actually changed. Example: local "1.2" and
                // installed "1.2" compare equal, so the method returns before updating anything.
                if (packageName.equals(getPackageName())) {
                    if (AppDatabase.compareVersions(localVersion, currLongVersion) == 0) {
                        Logger.log("Agent: Application data is already up to date.");
                        return;
                    }

                    Logger.log("Agent: Adding auto-update history entry and reporting installation result to server.");

                    eventController.addHistory(entryId, currLongVersion, System.currentTimeMillis(), 0);

                    // Code 5, logged as an update, comes from the stored isUpdate flag, which is
                    // cleared once used.
                    int result = 0;
                    if (AppSettings.isUpdate(getApplication())) {
                        Logger.log("Agent: The installation is an update.");
                        result = 5;
                        AppSettings.setIsUpdate(getApplication(), false);
                    }

                    // Routed the same way as the low-battery install case: a direct result plus a
                    // delayed check, status 7 for a delayed run, or APP_PUSH_REPORT.
                    Cursor c = commandQueue.getByApp(entryId, "install");

                    if (!c.moveToFirst()) {
                        pushClient.sendResult("installation_result", entryId, applicationName, currLongVersion,
                                result, installInProgress, true);

                        Logger.log("Agent: Instalation finished. Send intent to check the delayed commands that might exist.");
                        Intent i = new Intent(this, Agent.class);
                        i.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_DELAYED");
                        startService(i);
                    } else {
                        Intent i = new Intent(this, Agent.class);

                        String statusCom = c.getString(c.getColumnIndex("status"));
                        String requestId = c.getString(c.getColumnIndex("entryId"));
                        Logger.log("Agent: Current entry Status(" + statusCom + ")");

                        if (6 == Integer.parseInt(statusCom)) {
                            commandQueue.setStatus(requestId, 7);
                            commandQueue.setError(requestId, result);

                            i.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_DELAYED");
                        } else {
                            i.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                        }

                        i.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                                new String[]{entryId, applicationName, currLongVersion, String.valueOf(result),
                                        "install"});

                        startService(i);
                    }

                    c.close();
                } else {
                    // Waiting for the system to recognize the installation
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long time = System.currentTimeMillis();
                    Date date = new Date(time);
                    String timeStamp = new SimpleDateFormat("HH:mm:ss:SSS").format(date);

                    Logger.log("PackageBroadcastReceiver: External " + intent.getAction() + " for package("
                            + packageName + ") at " + time + " - " + timeStamp);

                    // For other packages an addition reports 0 and a replacement reports 5.
                    int installationResult = 0;
                    // check if the current installation is an update
                    if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
                        Logger.log("Agent: The installation is an update.");

                        installationResult = 5;
                        AppSettings.setIsUpdate(getApplication(), false);
                    }

                    String errorDesc = ErrorHandler.describe(installationResult);

                    if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        long replacedTime = System.currentTimeMillis();
                        Date replacedDate = new Date(replacedTime);
                        String replacedTimeStamp = new SimpleDateFormat("HH:mm:ss:SSS").format(replacedDate);

                        Logger.log("PackageBroadcastReceiver: ACTION_PACKAGE_REPLACED " + intent.getAction()
                                + " for package(" + packageName + ") at " + replacedTime + " - " + replacedTimeStamp);

                        // A replacement deletes the stored uninstall events for the package, so
                        // the earlier removal is never reported, and sends a single install event
                        // instead.
                        synchronized (EventStore.LOCK) {
                            Logger.log("Agent: Removing events with package_name(" + packageName + ").");
                            eventStore.deleteByPackage(packageName);

                            Cursor c = commandQueue.getByApp(entryId, "install");

                            if (!c.moveToFirst()) {
                                Logger.log("Agent: Sending report for PACKAGE_REPLACED.");
                                AnalyticsEvent event = Analytics.installEvent("External", "non-update");
                                Analytics.put(event, "package_name", packageName);
                                Analytics.put(event, "application_id", entryId);
                                Analytics.put(event, "service_name", applicationName);
                                Analytics.put(event, "service_version", currLongVersion);
                                Analytics.put(event, "error", errorDesc);
                                Analytics.send(event);
                            } else {
                                Logger.log("Agent: Sending report for PACKAGE_REPLACED by push command.");
                                String commandSessionId = c.getString(c.getColumnIndex("sessionId"));
                                String userExperience = c.getString(c.getColumnIndex("uExpType"));
                                String entryRequestId = c.getString(c.getColumnIndex("entryId"));

                                AnalyticsEvent event = Analytics.installEvent("Push", "app-push");
                                Analytics.put(event, "package_name", packageName);
                                Analytics.put(event, "application_id", entryId);
                                Analytics.put(event, "service_name", applicationName);
                                Analytics.put(event, "service_version", currLongVersion);
                                Analytics.put(event, "error", errorDesc);
                                Analytics.put(event, "user_experience", userExperience);
                                Analytics.put(event, "session_id", commandSessionId);
                                Analytics.put(event, "request_id", entryRequestId);
                                Analytics.send(event);
                            }
                        }
                    } else {
                        Logger.log("Agent: PACKAGE_ADDED received");
                        // An addition that follows a pending removal is stored next to it, and the
                        // timeout handler sends both together. An addition without a pending
                        // removal is sent at once.
                        synchronized (EventStore.LOCK) {
                            Cursor uninstallEvents = eventStore.getByPackage(packageName);
                            boolean isUninstallEvent = uninstallEvents != null && uninstallEvents.moveToFirst();

                            if (uninstallEvents != null) {
                                uninstallEvents.close();
                            }

                            if (isUninstallEvent) {
                                Logger.log("Agent: There was an uninstall for packageName(" + packageName
                                        + ") in the DB. Add the event install");

                                ContentValues values = new ContentValues();
                                values.put("package_name", packageName);
                                values.put("application_id", entryId);
                                values.put("service_name", applicationName);
                                values.put("service_version", currLongVersion);
                                values.put("error", errorDesc);
                                values.put("type", "install");
                                Cursor commandInstallEvents = commandQueue.getByApp(entryId, "install");

                                if (!commandInstallEvents.moveToFirst()) {
                                    values.put("context", "External");
                                    values.put("use_case", "non-update");
                                } else {
                                    values.put("context", "Push");
                                    values.put("use_case", "app-push");

                                    String userExperience = commandInstallEvents.getString(
                                            commandInstallEvents.getColumnIndex("uExpType"));
                                    String sessionId = commandInstallEvents.getString(
                                            commandInstallEvents.getColumnIndex("sessionId"));
                                    String requestId = commandInstallEvents.getString(
                                            commandInstallEvents.getColumnIndex("entryId"));

                                    values.put("user_exp", userExperience);
                                    values.put("session_id", sessionId);
                                    values.put("request_id", requestId);
                                }

                                eventStore.insert(values);
                            } else {
                                Logger.log("Agent: There was no uninstall for packageName(" + packageName
                                        + "). This is an install, send event");

                                Cursor c = commandQueue.getByApp(entryId, "install");

                                if (!c.moveToFirst()) {
                                    AnalyticsEvent eventInstall = Analytics.installEvent("External", "non-update");
                                    Analytics.put(eventInstall, "package_name", packageName);
                                    Analytics.put(eventInstall, "application_id", entryId);
                                    Analytics.put(eventInstall, "service_name", applicationName);
                                    Analytics.put(eventInstall, "service_version", currLongVersion);
                                    Analytics.put(eventInstall, "error", errorDesc);
                                    Analytics.send(eventInstall);
                                } else {
                                    String sessionId = c.getString(c.getColumnIndex("sessionId"));
                                    String userExperience = c.getString(c.getColumnIndex("uExpType"));
                                    String requestId = c.getString(c.getColumnIndex("entryId"));

                                    AnalyticsEvent eventInstall = Analytics.installEvent("Push", "app-push");
                                    Analytics.put(eventInstall, "package_name", packageName);
                                    Analytics.put(eventInstall, "application_id", entryId);
                                    Analytics.put(eventInstall, "service_name", applicationName);
                                    Analytics.put(eventInstall, "service_version", currLongVersion);
                                    Analytics.put(eventInstall, "error", errorDesc);
                                    Analytics.put(eventInstall, "user_experience", userExperience);
                                    Analytics.put(eventInstall, "session_id", sessionId);
                                    Analytics.put(eventInstall, "request_id", requestId);
                                    Analytics.send(eventInstall);
                                }
                            }
                        }
                    }
                }

                // Example: catalogue version "2.0" against installed "1.5" compares above 0, so
                // status becomes 1; an equal or newer installed version gives 0.
                ContentValues values = new ContentValues();
                if (AppDatabase.compareVersions(applicationVersion, currLongVersion) > 0) {
                    values.put("status", Integer.valueOf(1));
                } else {
                    values.put("status", Integer.valueOf(0));
                }

                values.put("local_version", currLongVersion);
                values.put("local_date", Long.valueOf(System.currentTimeMillis()));
                values.put("update_notified", "0");
                values.put("error_count", "0");

                catalogueController.update(entryId, values);
            }

            // Skipped only by the early returns for a stored removal and for an unchanged own
            // version.
            syncController.syncCatalogue(catalogueController);
        }
    }

    /**
     * Sends the analytics event for the row under the cursor and deletes that row. For an
     * uninstall it also reports uninstall_result to the push service and resets the catalogue
     * entry. Callers hold EventStore.LOCK and move the cursor themselves.
     */
    private void sendEventReport(Cursor cursor) {
        Logger.log("Agent: Sending report.");
        AnalyticsEvent event = null;

        String type = cursor.getString(cursor.getColumnIndex("type"));
        String context = cursor.getString(cursor.getColumnIndex("context"));
        String useCase = cursor.getString(cursor.getColumnIndex("use_case"));

        if ("install".equals(type)) {
            event = Analytics.installEvent(context, useCase);
        } else if ("uninstall".equals(type)) {
            event = Analytics.uninstallEvent(context, useCase);
        }

        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        String applicationId = cursor.getString(cursor.getColumnIndex("application_id"));
        String serviceName = cursor.getString(cursor.getColumnIndex("service_name"));
        String version = cursor.getString(cursor.getColumnIndex("service_version"));
        String errorCode = cursor.getString(cursor.getColumnIndex("error"));
        String userExperience = cursor.getString(cursor.getColumnIndex("user_exp"));
        String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
        String requestId = cursor.getString(cursor.getColumnIndex("request_id"));

        Analytics.put(event, "package_name", packageName);
        Analytics.put(event, "application_id", applicationId);
        Analytics.put(event, "service_name", serviceName);
        Analytics.put(event, "service_version", version);
        Analytics.put(event, "error", errorCode);

        // Experience, session and request are written only when present, which is the case for
        // push-originated events.
        if (userExperience != null) {
            Analytics.put(event, "user_experience", userExperience);
        }

        if (sessionId != null) {
            Analytics.put(event, "session_id", sessionId);
        }

        if (requestId != null) {
            Analytics.put(event, "request_id", requestId);
        }

        Analytics.send(event);

        long eventId = cursor.getInt(cursor.getColumnIndex("_id"));
        eventStore.delete(eventId);

        // Routed like install results, with code 0 and uninstall_result.
        if ("uninstall".equals(type)) {
            Cursor c = commandQueue.getByApp(applicationId, "uninstall");

            if (!c.moveToFirst()) {
                pushClient.sendResult("uninstall_result", applicationId, serviceName, version, 0,
                        installInProgress, false);

                Logger.log("Agent: Instalation finished. Send intent to check the delayed commands that might exist.");
                Intent i = new Intent(this, Agent.class);
                i.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_DELAYED");
                startService(i);
            } else {
                Intent i = new Intent(this, Agent.class);

                String statusCom = c.getString(c.getColumnIndex("status"));
                String requestIdCom = c.getString(c.getColumnIndex("entryId"));
                Logger.log("Agent: Current entry Status(" + statusCom + ")");

                if (6 == Integer.parseInt(statusCom)) {
                    commandQueue.setStatus(requestIdCom, 7);
                    commandQueue.setError(requestIdCom, 0);

                    i.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_DELAYED");
                } else {
                    i.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                }

                i.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                        new String[]{applicationId, serviceName, version, String.valueOf(0), "uninstall"});

                startService(i);
            }

            c.close();

            // The entry moves to status 2 with an empty local version and date, and its counters
            // are reset.
            ContentValues value = new ContentValues();
            value.put("status", Integer.valueOf(2));
            value.put("local_version", "");
            value.put("local_date", "");
            value.put("update_notified", "0");
            value.put("error_count", "0");
            catalogueController.update(applicationId, value);
        }
    }

    /**
     * Posts the push notification for a command, using its stored type, experience and text. A
     * null cursor is replaced by the entry's command of any type. Empty text falls back to a
     * localised default for the experience and type, filled in from the catalogue entry.
     * user_confirmed always notifies; user_notified notifies only when errorCode is 0.
     */
    private void showUserExperienceNotification(Cursor cursor, String entryId, String displayName, int errorCode) {
        Logger.log("Agent: Show notification from application push command user experience. ");
        if (cursor == null) {
            cursor = commandQueue.getByApp(entryId, "all");
        }

        if (cursor.moveToFirst()) {
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            String uExpType = cursor.getString(cursor.getColumnIndexOrThrow("uExpType"));
            String uExpText = cursor.getString(cursor.getColumnIndexOrThrow("uExpText"));

            if (uExpText == null || uExpText.length() == 0) {
                if ("user_confirmed".equals(uExpType)) {
                    Logger.log("Agent: Setting notification for user confirmed experience.");
                    if (type.equals("install")) {
                        uExpText = languageController.getString("ID uexp_confirmed_det_i");
                    } else if (type.equals("uninstall")) {
                        uExpText = languageController.getString("ID uexp_confirmed_det_u");
                    }
                } else if ("user_notified".equals(uExpType)) {
                    Logger.log("Agent: Setting notification for user notified experience.");
                    if (type.equals("install")) {
                        uExpText = languageController.getString("ID uexp_notified_det_i");
                    } else if (type.equals("uninstall")) {
                        uExpText = languageController.getString("ID uexp_notified_det_u");
                    }
                }

                uExpText = ActivityNavigator.formatText(uExpText, catalogueController.getEntry(Integer.parseInt(entryId)));
            }

            // && binds before ||, so this matches user_notified with error 0, or any
            // user_confirmed.
            if ("user_notified".equals(uExpType) && errorCode == 0 || "user_confirmed".equals(uExpType)) {
                cursor.close();
                cursor = catalogueController.getEntry(Integer.parseInt(entryId));
                Intent intent = new Intent(getApplicationContext(), ApplicationDetailsActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("entryId", Integer.parseInt(entryId));
                intent.putExtra("display_name", displayName);
                intent.putExtra("uExpType", uExpType);
                intent.putExtra("uExpText", uExpText);
                showNotification(6, intent);
            }
        }

        cursor.close();
    }

    /**
     * Static bridge that lets other code in the package reach the private storeFirstBootTime.
     */
    static void setFirstBootTime(Agent agent, long systemTime, long elapsedTime) {
        agent.storeFirstBootTime(systemTime, elapsedTime);
    }

    /**
     * Revalidates the connection after a network change, but only outside a preloaded auto-update,
     * and only in sleep mode or while wizard content is not downloading and status is 0. APN
     * validation is requested when notifications are off and auto-install mode is 0. The agent is
     * passed as the NetworkListener, so the result comes back through its listener callbacks.
     */
    static void handleNetworkChange(Agent agent, Application application) {
        Logger.log("Agent: Verifying connection after receiving a network change event. ");

        if (!AppSettings.isPreloadedAutoUpdate(application) && (AppSettings.isSleepMode(application)
                || !AppSettings.isContentDownloadStarted(application)
                && AppSettings.getSetupWizardStatus(application) == 0)) {
            Logger.log("Agent: Received indication of a network change action");
            boolean validateApn = false;

            if (!AppSettings.areNotificationsEnabled(application) && AppSettings.getAutoInstallMode(application) == 0) {
                Logger.log("Agent: Notifications disabled and autoInstall set to none. Will validate APN");
                validateApn = true;
            }

            NetworkUtils.validateConnection(application, agent, validateApn);
        } else {
            Logger.log("Agent: Will not validate connection. Is a preloaded auto-update?: "
                    + AppSettings.isPreloadedAutoUpdate(application) + ". Was on sleep mode?: "
                    + AppSettings.isSleepMode(application) + ". Content download started ["
                    + AppSettings.isContentDownloadStarted(application) + "], with SW status ["
                    + AppSettings.getSetupWizardStatus(application) + "]");
        }
    }

    /**
     * Schedules the agent to restart after a certain amount of time according to
     * the application's active settings.
     */
    public static void scheduleNextAlarm(Agent agent, Application application, boolean retry) {
        // With retry set and core apps missing, runs are one minute apart until currentcoreretry
        // reaches setting.coreretriescounter. After that, core installation is recorded as done
        // and the normal interval applies. Example: a counter of 3 gives retries 1/3, 2/3 and 3/3
        // a minute apart, and the fourth call schedules the normal check interval.
        if (retry) {
            boolean coreInstalled = AppSettings.isCoreInstalled(application);

            Logger.log("Agent | setNextAlarm: coreInstalled=" + coreInstalled);

            if (!coreInstalled) {
                int currentRetries = AppSettings.getInt(application, "currentcoreretry");
                int retriesCounter = AppSettings.getInt(application, "setting.coreretriescounter");

                if (currentRetries >= retriesCounter) {
                    if (!coreInstalled) {
                        Logger.log("Agent: Maximum core installation retries reached. Will not re-schedule.");
                        AppSettings.putBoolean(application, "coreinstalled", true);
                    } else {
                        Logger.log("Agent: Maximum initial connection retries reached. Will not re-schedule.");
                    }
                } else {
                    int nextRetry = currentRetries + 1;
                    if (!coreInstalled) {
                        Logger.log("Agent: Core applications are not installed. Re-schedulling retry " + nextRetry
                                + "/" + retriesCounter);
                    } else {
                        Logger.log("Agent: Initial connection failed. Re-schedulling retry " + nextRetry + "/"
                                + retriesCounter);
                    }
                    AppSettings.putInt(application, "currentcoreretry", nextRetry);
                    Logger.log("Agent: Will run again after 1 minutes.");
                    scheduleServiceAlarm(application, SystemClock.elapsedRealtime() + 60000L);
                    checkSetupWizardNotification(agent, application);
                    return;
                }
            }
        }

        // The normal interval is read from settings in minutes. Example: 60 minutes give an alarm
        // 3,600,000 ms ahead.
        int minutes = AppSettings.getCheckIntervalMinutes(application);

        Logger.log("Agent: Will run again after " + minutes + " minutes.");
        scheduleServiceAlarm(application, SystemClock.elapsedRealtime() + minutes * 60000);
        checkSetupWizardNotification(agent, application);
    }

    /**
     * Turns a nudge SMS into a command session. Every part must come from an allowed originator,
     * or the whole nudge is dropped. The parts' user data is joined, read as hex text and
     * decrypted into a session id. The id is accepted only when no session is active; then a nudge
     * event is sent and checkCommands polls for the first command.
     */
    static void processNudge(Agent agent, Intent intent) {
        Logger.log("Agent: Process received nudge SMS. ");
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        SmsMessage[] messages = new SmsMessage[pdus.length];
        // Each PDU becomes one message part, so a multi-part nudge arrives as several messages.
        for (int i = 0; i < pdus.length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
        }

        byte[] content = new byte[0];
        for (SmsMessage message : messages) {
            Logger.log("Agent: SMS from received from " + message.getOriginatingAddress());
            // A single disallowed part stops processing, and no partial content is used.
            if (!AppSettings.isAllowedOriginator(agent.getApplication(), message.getOriginatingAddress())) {
                Logger.log("Agent: SMS originator not allowed. ");
                return;
            }

            byte[] userData = message.getUserData();
            // Example: parts with user data "3a" and "f0" join to "3af0".
            byte[] joined = new byte[content.length + userData.length];
            System.arraycopy(content, 0, joined, 0, content.length);
            System.arraycopy(userData, 0, joined, content.length, userData.length);
            content = joined;
        }

        Logger.log("Agent: SMS content : " + content.toString());
        if (content.length != 0) {
            // hexToBytes skips any character that is not a hex digit.
            byte[] decoded = hexToBytes(new String(content));
            Logger.log("Agent: SMS content : " + decoded.toString());
            if (decoded != null && decoded.length != 0) {
                Logger.log("Agent: Decrypt SMS content. ");
                String sessionId = new String(Crypto.decrypt(decoded));
                Logger.log("Agent: Received session id " + sessionId);

                // An active session blocks new nudges until it ends.
                if ("".equals(((HugoApplication) agent.getApplication()).getSessionId())) {
                    AnalyticsEvent event = Analytics.nudgeEvent();
                    Analytics.put(event, "session_id", sessionId);
                    Analytics.send(event);

                    ((HugoApplication) agent.getApplication()).setSessionId(sessionId);
                    agent.checkCommands();
                } else {
                    Logger.log("Agent: Session is not currently empty ");
                }
            }
        }
    }

    /**
     * Handles a package broadcast by comparing the package with the one this application recorded
     * as installing. Other packages go through handlePackageEvent. The first half of a local
     * update waits for PACKAGE_REPLACED. A finished local install clears the recorded package and,
     * for this application's own package, completes the auto-update by its kind: preloaded, silent
     * or regular.
     */
    static void processPackageChange(Agent agent, Intent intent, String action) {
        String packageName = intent.getDataString().replaceFirst("package:", "");
        String installingPackage = AppSettings.getInstallingPackage(agent.getApplication());

        agent.installInProgress = !TextUtils.isEmpty(installingPackage);
        Logger.log("Agent: Installation in progress? " + agent.installInProgress);

        if (!packageName.equals(installingPackage)) {
            Logger.log("Agent: Installation of '" + packageName + "' is not local. Checking if catalogue needs update.");
            agent.handlePackageEvent(intent, action);

            // Until wizard status 2, the services table also tracks the installed version of
            // listed packages; a package that cannot be found stores null.
            if (AppSettings.getSetupWizardStatus(agent.getApplication()) != 2) {
                String prematch = intent.getDataString().replaceFirst("package:", "");
                ServicesTableController servicesController =
                        ((HugoApplication) agent.getApplication()).getServicesTableController();

                if (servicesController.getByPackage(prematch).moveToFirst()) {
                    String versionName;
                    try {
                        versionName = AppDatabase.normalizeVersion(String.valueOf(agent.getPackageManager()
                                .getPackageInfo(prematch, 0).versionName));
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.logException(e);
                        versionName = null;
                    }

                    ContentValues values = new ContentValues();
                    values.put("installed_version", versionName);
                    servicesController.update(prematch, values);
                }
            }

            agent.sendGlobalUpdatedBroadcast();

            // stopIfDone runs only when no local install is pending.
            if (!agent.installInProgress) {
                agent.stopIfDone();
            }
        } else if (AppSettings.isUpdate(agent.getApplication())
                && !action.equals("android.intent.action.PACKAGE_REPLACED")) {
            Logger.log("Agent: This is an update. Waiting for ACTION_PACKAGE_REPLACED.");

            if (!agent.installInProgress) {
                agent.stopIfDone();
            }
        } else {
            Logger.log("Agent: Installation of '" + packageName + "' is local.");
            Logger.log("Agent: Package update for: package => " + packageName + ", action => " + action);
            Logger.log("Agent: Preloaded auto-update => " + AppSettings.isPreloadedAutoUpdate(agent.getApplication()));
            Logger.log("Agent: Silent auto-update => " + AppSettings.isSilentAutoUpdate(agent.getApplication()));

            Logger.log("Agent: Clearing local installation settings.");
            // The recorded package and the update flag are cleared first, so later events for this
            // package count as external.
            AppSettings.setIsUpdate(agent.getApplication(), false);
            AppSettings.setInstallingPackage(agent.getApplication(), "");

            if (!packageName.equals(agent.getPackageName())) {
                agent.syncController.syncCatalogue(agent.catalogueController);
                agent.sendGlobalUpdatedBroadcast();
                Logger.log("Agent: This is not an auto-update, nothing more to do.");

                if (!agent.installInProgress) {
                    agent.stopIfDone();
                }
            } else {
                Logger.log("Agent: Handling auto-update.");
                // Delete the downloaded application file
                if (agent.deleteFile("temp.apk")) {
                    Logger.log("Agent: Deleted file '" + "temp.apk" + "'.");
                } else {
                    Logger.log("Agent: File '" + "temp.apk" + "' does not exist.");
                }

                // Busy and notification bookkeeping left over from the self-update are removed.
                AppSettings.removeBoolean(agent.getApplication(), "busy");
                AppSettings.removeInt(agent.getApplication(), "notificationid");
                AppSettings.removeBoolean(agent.getApplication(), "notificationactive");
                AppSettings.removeLong(agent.getApplication(), "ongoingtimestamp");
                AppSettings.removeLong(agent.getApplication(), "oneshottimestamp");

                // Preloaded auto-update: the wizard timeout alarm is set if the wizard has been
                // neither viewed nor notified. A SERVICE intent is then started right away, so
                // startProcess runs again without waiting for an alarm.
                if (AppSettings.isPreloadedAutoUpdate(agent.getApplication())) {
                    AppSettings.setPreloadedAutoUpdate(agent.getApplication(), false);
                    AppSettings.setSilentAutoUpdate(agent.getApplication(), false);

                    agent.handlePackageEvent(intent, action);

                    if (!AppSettings.isSetupWizardViewed(agent.getApplication())
                            && !AppSettings.isWizardNotificationSent(agent.getApplication())) {
                        Logger.log("Agent: This was a preloaded auto-update. Set time out alarm to show Setup Wizard notification.");
                        AppSettings.setContentDownloadStarted(agent.getApplication(), false);
                        setSetupWizardAlarm(agent.getApplication(), true);
                    }

                    // The setup-wizard install event is sent only when the catalogue has no row
                    // for this package.
                    Cursor cursor = agent.catalogueController.query("package_name", packageName);
                    if (!cursor.moveToFirst()) {
                        AnalyticsEvent event = Analytics.installEvent("SetupWizard", "setup-wizard");
                        Analytics.put(event, "package_name", packageName);
                        Analytics.put(event, "service_name", "Updates");
                        Analytics.put(event, "error", "none");
                        Analytics.send(event);
                    }

                    cursor.close();

                    Logger.log("Agent: This was a preloaded auto-update. Relaunching alarm intent.");

                    Intent serviceIntent = new Intent(agent, Agent.class);
                    serviceIntent.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
                    agent.startService(serviceIntent);
                } else {
                    if (AppSettings.isSilentAutoUpdate(agent.getApplication())) {
                        AppSettings.setSilentAutoUpdate(agent.getApplication(), false);

                        agent.handlePackageEvent(intent, action);

                        Logger.log("Agent: This was a silent auto-update. Setting next alarm and stopping");

                        Cursor cursor = agent.catalogueController.query("package_name", packageName);
                        if (!cursor.moveToFirst()) {
                            AnalyticsEvent event = Analytics.installEvent("SetupWizard", "setup-wizard");
                            Analytics.put(event, "package_name", packageName);
                            Analytics.put(event, "service_name", "Updates");
                            Analytics.put(event, "user_experience", "silent");
                            Analytics.put(event, "error", "none");
                            Analytics.send(event);
                        }

                        cursor.close();

                        // A silent auto-update ends with the normal-interval alarm.
                        scheduleNextAlarm(agent, agent.getApplication(), false);
                    } else {
                        // A regular auto-update relaunches this application when it has a launch
                        // intent. Without one, nothing is launched and no alarm is scheduled here.
                        Intent in = agent.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (in != null) {
                            Logger.log("Agent: This was a regular auto-update. Launching the application.");

                            agent.handlePackageEvent(intent, action);

                            in.addCategory(Intent.CATEGORY_LAUNCHER);
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            in.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            agent.startActivity(in);
                            scheduleNextAlarm(agent, agent.getApplication(), false);
                        }
                    }
                    agent.stopIfDone();
                }
            }
        }
    }

    /**
     * Static bridge to installNext.
     */
    static void startInstall(Agent agent, boolean isSilent) {
        agent.installNext(isSilent);
    }

    /**
     * Stores a new command and carries it out. A request id already in the queue is kept;
     * otherwise any stored command matching the same item is removed before the new one is added.
     * The report from buildCommandIntent goes to processReportIntent, which calls back into
     * processCommand when the server replies with another command, so a whole session runs as
     * nested calls.
     */
    private void processCommand(CommandResponse command) {
        Logger.log("Agent: Processing command. ");

        ContentValues applicationData = command.getApplicationData();
        Map images = command.getImages();
        String commandType = command.getType();
        String sessionId = command.getSessionId();
        String requestId = command.getRequestId();
        String userExperience = command.getUserExperience();
        CampaignResponse campaignResponse = command.getCampaign();

        Cursor cursor = commandQueue.getByRequestId(requestId);

        Logger.log("Agent: Check if command already exists. ");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }

            Cursor existing = commandQueue.find(command.getItem(0));
            if (existing != null) {
                if (existing.moveToFirst()) {
                    Logger.log("Agent: Removing command:  "
                            + existing.getString(existing.getColumnIndexOrThrow("entryId")) + ". ");
                    commandQueue.delete(existing.getString(existing.getColumnIndexOrThrow("entryId")));
                }
                existing.close();
            }

            Logger.log("Agent: Adding new command: " + requestId + ". ");
            commandQueue.add(command);
        }

        Intent intent = buildCommandIntent(applicationData, images, commandType, sessionId, requestId, userExperience,
                false, campaignResponse);
        if (intent != null) {
            processReportIntent(intent);
        }
    }

    /**
     * The language code is always stored. Strings are inserted only when the received version
     * differs, ignoring case, from the current one.
     */
    private void applyLanguage(LanguageResponse languageResponse, String currentVersion) {
        Logger.log("Agent: Current language version:" + currentVersion);
        Logger.log("Agent: Received version:" + languageResponse.getVersion());
        Logger.log("LanguageTableController: Using language code '" + languageResponse.getLanguageCode() + "'.");
        AppSettings.putString(getApplication(), "languageinuse", languageResponse.getLanguageCode());
        if (!languageResponse.getVersion().equalsIgnoreCase(currentVersion)) {
            Logger.log("Agent: New language will be inserted.");
            languageController.insertLanguage(languageResponse);
        }
    }

    /**
     * Each setting item is stored as a string preference under its key. The config URI and access
     * points are applied only when present.
     */
    private void applySettings(SettingsResponse settingsResponse) {
        int count = settingsResponse.getCount();
        for (int i = 0; i < count; i++) {
            ContentValues item = settingsResponse.getItem(i);
            AppSettings.putString(getApplication(), item.getAsString("key"), item.getAsString("value"));
        }

        String uri = settingsResponse.getConfigUri();
        if (uri != null) {
            AppSettings.setConfigUri(getApplication(), uri);
        }

        int accessPoints = settingsResponse.getAccessPointCount();
        if (accessPoints > 0) {
            Logger.log("Agent: Will insert " + accessPoints + " access point(s).");
            ((HugoApplication) getApplication()).getAccessPointController()
                    .insertAccessPoints(settingsResponse.getAccessPoints());
        } else {
            Logger.log("Agent: There are no access points to update.");
        }
    }

    /**
     * Sets the next setup-wizard alarm. With retry, a timeout alarm fires after 10 minutes (4 when
     * TEST_SERVER is not empty) and true is returned. Otherwise a one-minute SW_ALARM is set while
     * currentswretry is below swretriescounter. Once the limit is reached, the wizard is marked
     * finished, status becomes 2, a SERVICE run is set 10 ms ahead and false is returned.
     */
    public static boolean setSetupWizardAlarm(Application application, boolean retry) {
        Logger.log("Agent: Setting setup wizard alarm.");

        boolean scheduled;

        if (retry) {
            long time = SystemClock.elapsedRealtime() + 600000L;

            if (!AppSettings.TEST_SERVER.equals("")) {
                time = SystemClock.elapsedRealtime() + 240000L;
            }

            Logger.log("Agent: Set time out alarm of " + time / 60000L + " minutes for non-happy path.");
            Intent intent = new Intent(application, Agent.class);
            intent.setAction("com.ixvoza.vodafone360updates.intent.action.SW_ALARM_TIMEOUT");
            pendingAlarmIntent = intent;
            setAlarm(application, intent, time);
            scheduled = true;
        } else {
            long time = SystemClock.elapsedRealtime() + 60000L;

            int currentRetries = AppSettings.getInt(application, "currentswretry");
            int retriesCounter = AppSettings.getInt(application, "swretriescounter");

            if (currentRetries < retriesCounter) {
                // The counter rises only while a network is available, so offline attempts do not
                // use up retries. Example: a limit of 5, starting from 1, gives four online
                // retries before giving up.
                if (NetworkUtils.isNetworkAvailable(application)) {
                    currentRetries++;
                }
                Logger.log("Agent: Setup Wizard content not ready. Re-schedulling retry " + currentRetries + "/"
                        + retriesCounter);
                AppSettings.putInt(application, "currentswretry", currentRetries);
                Logger.log("Agent: Will run again after 1 minutes.");

                Intent intent = new Intent(application, Agent.class);
                intent.setAction("com.ixvoza.vodafone360updates.intent.action.SW_ALARM");
                pendingAlarmIntent = intent;
                setAlarm(application, intent, time);
                scheduled = true;
            } else {
                Logger.log("Agent: Flag set not downloaded. No more retries, continue to Updates");
                // No more retries so lets store that we've finished
                AppSettings.putBoolean(application, "wizardnotificationsent", true);
                AppSettings.setWizardFinished(application, true);
                AppSettings.setSetupWizardStatus(application, 2);

                long serviceTime = SystemClock.elapsedRealtime() + 10L;

                Intent intent = new Intent(application, Agent.class);
                intent.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
                pendingAlarmIntent = intent;
                setAlarm(application, intent, serviceTime);
                scheduled = false;
            }
        }
        return scheduled;
    }

    /**
     * Returns an empty string for unknown keys, so notification texts are never null.
     */
    private String lookupString(String ref) {
        String str = ((HugoApplication) getApplication()).getLocalisedStrings().getText(ref);
        return str == null ? new String() : str;
    }

    /**
     * Cancels only the alarm whose intent setSetupWizardAlarm stored last. The PendingIntent is
     * rebuilt with the same request code 0, so it matches the one setAlarm registered.
     */
    public static void cancelSetupWizardAlarm(Application application) {
        if (pendingAlarmIntent != null) {
            PendingIntent pendingIntent = PendingIntent.getService(application, 0, pendingAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            ((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingAlarmIntent = null;
        }
    }

    /**
     * Dispatches a start intent by its action, starting a separate task object for each handled
     * action. Actions not listed are ignored.
     */
    private void handleCommand(Intent intent) {
        Logger.log("Agent: called handleCommand()");

        String action = intent.getAction();
        // Read once here and passed to the tasks that need it.
        boolean seenWizard = ((HugoApplication) getApplication()).hasSeenWizard();

        if ("com.ixvoza.vodafone360upadtes.intent.action.ACTION_REMOVE_KEEP_ALIVE".equals(action)) {
            stopKeepAliveNotification();
        } else if ("android.intent.action.PACKAGE_ADDED".equals(action)
                || "android.intent.action.PACKAGE_REMOVED".equals(action)
                || "android.intent.action.PACKAGE_REPLACED".equals(action)) {
            String packageName = intent.getDataString().replaceFirst("package:", "");
            Logger.log("PackageBroadcastReceiver: Started Agent with " + intent.getAction() + " for package("
                    + packageName + ")");

            new ServiceInfoTask(this, intent, action).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.ENABLE_CONNECTIVITY_CHANGE".equals(action)) {
            new ConnectivityEnableTask(this, seenWizard).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.CONNECTIVITY_CHANGED".equals(action)) {
            new ConnectivityChangedTask(this, seenWizard).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.TIME_CHANGED".equals(action)) {
            new TimeChangedTask(this, intent).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.SERVICE".equals(action)) {
            new ServiceTask(this, seenWizard, intent).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.SW_ALARM_TIMEOUT".equals(action)) {
            new SwAlarmTimeoutTask(this).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.SW_ALARM".equals(action)) {
            new SwAlarmTask(this).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.FORCE_QUIT".equals(action)) {
            new ForceQuitTask(this, intent).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.NO_MEMORY".equals(action)) {
            new NoMemoryTask(this, intent).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.TERMS".equals(action)) {
            new ServicesLoadTask(this, intent).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.OEM_WIZARD_FINISHED".equals(action)
                || "com.ixvoza.vodafone360updates.intent.action.MANUFACTURER_WIZARD_END".equals(action)) {
            new LoginResultCallback(this, intent, action, seenWizard).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.NUDGE".equals(action)) {
            new ActivationHandler(this, intent).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT".equals(action)) {
            new AppPushReportTask(this, intent).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_DELAYED".equals(action)) {
            new CheckDelayedTask(this).start();
        } else if ("com.ixvoza.vodafone360updates.intent.action.ACTION_TIMEOUT_WAIT_UPDATE_EVENT".equals(action)) {
            new TimeoutWaitTask(this, intent).start();
        }
    }

    /**
     * Posts the wizard notification once silent mode has had its chance. All of these must hold:
     * status is not 2; the deadline since first boot (24 hours, or 15 minutes when TEST_SERVER is
     * not empty) has not passed; the OEM wizard finished or timed out; no notification was sent;
     * the wizard is not viewed; core apps are installed. Example: first boot 2 hours ago with
     * everything else met posts it; at 25 hours the method only logs.
     */
    private static void checkSetupWizardNotification(Agent agent, Application application) {
        long deadline = 86400000L;

        if (!AppSettings.TEST_SERVER.equals("")) {
            deadline = 900000L;
        }

        long currentTime = System.currentTimeMillis();
        long firstBootTime = AppSettings.getLong(application, "firstboottime");

        if (AppSettings.getSetupWizardStatus(application) != 2
                && currentTime - firstBootTime < deadline
                && (AppSettings.isOemWizardFinished(application) || AppSettings.isTimeoutReceived(application))
                && !AppSettings.isWizardNotificationSent(application)
                && !AppSettings.isSetupWizardViewed(application)
                && AppSettings.isCoreInstalled(application)) {
            Logger.log("Agent: Process silent mode is finished. Send notification to start Setup Wizard manually");

            Intent intent = new Intent(application, SetupWizardWelcomeActivity.class);
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICTION", true);
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_AGENT", true);
            agent.showNotification(4, intent);

            AnalyticsEvent event = Analytics.setupWizardNotificationEvent();
            Analytics.put(event, "type", "nonHappyPath");
            Analytics.send(event);

            agent.eventSender.send(new ExitWizardEvent("show_notification"));
        } else if (AppSettings.getSetupWizardStatus(application) != 2
                && !AppSettings.isWizardNotificationSent(application)) {
            Logger.log("Agent: Not ready to send notification to start Setup Wizard manually");

            String currentDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)
                    .format(Long.valueOf(currentTime));
            String firstBootDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)
                    .format(Long.valueOf(firstBootTime));

            Logger.log("Agent: Setup Wizard status: " + AppSettings.getSetupWizardStatus(application));
            Logger.log("Agent: [CurrDate: " + currentDate + "] [FirstBootDate: " + firstBootDate
                    + "] [SilentInstallDeadLine: " + deadline / 60000L + " minutes]");
            Logger.log("Agent: isTimeoutReceived: " + AppSettings.isTimeoutReceived(application));
            Logger.log("Agent: isOEMWizardFinished: " + AppSettings.isOemWizardFinished(application));
            Logger.log("Agent: isWizardNotificationSent: " + AppSettings.isWizardNotificationSent(application));
            Logger.log("Agent: isSetupWizardViewed: " + AppSettings.isSetupWizardViewed(application));
            Logger.log("Agent: isCoreInstalled: " + AppSettings.isCoreInstalled(application));
        }
    }

    /**
     * Runs 1.4 seconds after a removal. If the event that started the timer still exists, nothing
     * replaced the package in between. In that case every stored event for the package is sent,
     * including any install event that a later PACKAGE_ADDED recorded.
     */
    static void handleUninstallTimeout(Agent agent, Intent intent) {
        Logger.log("Agent: Timeout of uninstall event received.");
        if (intent != null) {
            long eventId = intent.getLongExtra("extra_event_id", -1L);
            // Ids of 0 or below are ignored, including the -1 default for a missing extra.
            if (eventId > 0L) {
                synchronized (EventStore.LOCK) {
                    Cursor cursor = agent.eventStore.getById(eventId);
                    if (cursor != null && cursor.moveToFirst()) {
                        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                        Logger.log("Agent: Found events. Sending event reports for package name(" + packageName + ")");
                        Cursor events = agent.eventStore.getByPackage(packageName);
                        if (events != null) {
                            if (events.moveToFirst()) {
                                do {
                                    agent.sendEventReport(events);
                                } while (events.moveToNext());
                            }
                            events.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the report for a delayed command and updates its queue row. Unlike
     * processReportIntent, it never starts the next server command or schedules alarms. Instead,
     * unless the row was in status 7 or 4, it reruns checkDelayedCommands to take the next delayed
     * command. Result "18" and success both delete the row; a null or error response marks it
     * status 4 with the code.
     */
    private boolean processReport(Intent intent) {
        Logger.log("Agent: Send report to application push service and proceed with command session. ");
        String[] reportDetails = intent.getStringArrayExtra(
                "com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS");
        String commandType = reportDetails[4];

        // user_notified and response_delayed are status reports; every other type is a result
        // report.
        if (!"user_notified".equals(commandType) && !"response_delayed".equals(commandType)) {
            ContentCache.dump(commandQueue.getByApp(reportDetails[0], reportDetails[4]));
            Cursor cursor = commandQueue.getByApp(reportDetails[0], reportDetails[4]);

            // A finished install or uninstall releases busy and tells listeners.
            if (("install".equals(commandType) || "uninstall".equals(commandType))
                    && AppSettings.getBoolean(getApplication(), "busy")) {
                AppSettings.removeBoolean(getApplication(), "busy");
                sendBroadcast(new Intent("com.ixvoza.vodafone360updates.intent.action.BUSY_STOPPED"));
            }

            if (cursor.moveToFirst()) {
                String sessionId = cursor.getString(cursor.getColumnIndexOrThrow("sessionId"));
                String requestId = cursor.getString(cursor.getColumnIndexOrThrow("entryId"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String userExperienceType = cursor.getString(cursor.getColumnIndexOrThrow("uExpType"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                cursor.close();

                CommandResponse command = pushClient.sendPushResult("push_result", reportDetails[0], reportDetails[1],
                        reportDetails[2], Integer.parseInt(reportDetails[3]), sessionId, type, requestId,
                        userExperienceType);

                if ("user_notified".equals(userExperienceType)) {
                    showUserExperienceNotification(commandQueue.getByRequestId(requestId), reportDetails[0],
                            reportDetails[1], Integer.parseInt(reportDetails[3]));
                }

                if (command == null) {
                    Logger.log("Agent: Command response is empty. Update command. ");

                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(4));
                    values.put("error", reportDetails[3]);
                    values.put("sessionId", "");
                    commandQueue.update(requestId, values);
                } else if ("18".equalsIgnoreCase(command.getResultCode())) {
                    Logger.log("Agent: No command is available. We are processing queued commands so we can keep processing them and sending the responses");

                    commandQueue.delete(requestId);
                } else if (!command.getResultCode().equalsIgnoreCase("0")) {
                    Logger.log("Agent: Received Message with ERROR code: " + command.getResultCode()
                            + ". Update command. ");

                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(4));
                    values.put("error", reportDetails[3]);
                    values.put("sessionId", "");
                    commandQueue.update(requestId, values);
                } else {
                    commandQueue.delete(requestId);
                }

                // Status was read before the update. checkDelayedCommands calls this method for
                // status-7 rows and then continues with the delayed installs itself, so no nested
                // check is needed in that case.
                if (7 != Integer.parseInt(status) && 4 != Integer.parseInt(status)) {
                    delayedCommandsRunning = false;
                    checkDelayedCommands(getApplication());
                }
            }
        } else {
            // A status report needs its row to exist, because the result of moveToFirst is not
            // checked.
            String userExperience = reportDetails[5];
            String requestId = reportDetails[6];

            Cursor reqCursor = commandQueue.getByRequestId(requestId);
            reqCursor.moveToFirst();
            String status = reqCursor.getString(reqCursor.getColumnIndex("status"));
            reqCursor.close();

            CommandResponse command = pushClient.sendPushStatus("push_result", userExperience, commandType, requestId);

            if (command == null) {
                Logger.log("Agent: Command response is empty. ");
            } else if ("18".equalsIgnoreCase(command.getResultCode())) {
                Logger.log("Agent: No command is available.");

                commandQueue.delete(requestId);
            } else if (!command.getResultCode().equalsIgnoreCase("0")) {
                Logger.log("Agent: Received Message with ERROR code: " + command.getResultCode() + ".");

                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(4));
                values.put("error", reportDetails[3]);
                values.put("sessionId", "");
                commandQueue.update(requestId, values);
            } else {
                Logger.log("Agent: Received Message Success");
            }

            if (7 != Integer.parseInt(status)) {
                delayedCommandsRunning = false;
                checkDelayedCommands(getApplication());
            }
        }

        return true;
    }

    /**
     * This application's own package never counts. Any other package counts as running when some
     * running process lists it.
     */
    private boolean isPackageRunning(String packageName) {
        if (packageName != null && !packageName.equals(getPackageName())) {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                String[] packages = process.pkgList;
                for (String pkg : packages) {
                    if (packageName.equals(pkg)) {
                        Logger.log("Agent: " + packageName + " application is running.");
                        return true;
                    }
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Loads the default language when none is loaded yet (version "0") or none is stored. When the
     * customer check in NetworkUtils returns false, "EN" is used instead of the chosen code.
     */
    private void resolveLanguage(String languageCode) {
        String languageInUse = AppSettings.getString(getApplication(), "languageinuse");

        if (languageController.getVersion().equals("0") || languageInUse.equals("")) {
            if (!NetworkUtils.isVodafoneCustomer(getApplication())) {
                Logger.log("Agent: Not a Vodafone customer, will use English.");
                AppSettings.putString(getApplication(), "languageinuse", "EN");
                languageCode = "EN";
            } else {
                AppSettings.putString(getApplication(), "languageinuse", languageCode);
            }
            languageController.loadDefaultLanguage(languageCode);
        }
    }

    /**
     * True when the command queue holds any delayed command.
     */
    private static boolean hasPendingInstallations(Application application) {
        boolean hasPendingInstallations;
        Cursor cursorInstall = ((HugoApplication) application).getCommandQueue().getDelayed();
        if (cursorInstall.moveToFirst()) {
            cursorInstall.close();
            hasPendingInstallations = true;
        } else {
            cursorInstall.close();
            hasPendingInstallations = false;
        }
        return hasPendingInstallations;
    }

    static boolean markForceQuitPending(Agent agent) {
        agent.forceQuitPending = true;
        return true;
    }

    /**
     * Queues installable catalogue entries as one silent batch. Entries in status 2 are skipped
     * unless they are new releases. Entries whose package is running go to closingServices, and if
     * there are any the batch waits behind the FORCE_QUIT notification; otherwise installNext
     * starts it. If the battery drops between the two checks, only the first entry is reported,
     * with code 3.
     */
    private void installVodafoneServices(boolean onlyUpdates) {
        Logger.log("Agent: Check for Vodafone services to install.");
        Application application = getApplication();

        if (!BatteryChecker.hasEnoughBattery(application)) {
            Logger.log("Agent: Low battery. Will not proceed with getting applications info to install.");
        } else {
            pendingInstalls = new ArrayList<>();
            closingServices = new ArrayList<>();

            Cursor cursor = catalogueController.getInstallable(onlyUpdates);
            int entryIdCol = cursor.getColumnIndexOrThrow("entryId");
            int releaseDateCol = cursor.getColumnIndexOrThrow("release_date");
            int packageCol = cursor.getColumnIndexOrThrow("package_name");
            int statusCol = cursor.getColumnIndexOrThrow("status");

            if (!BatteryChecker.hasEnoughBattery(application) && cursor.moveToFirst()) {
                Logger.log("Agent: Low battery. Will not proceed with installation.");

                int nameCol = cursor.getColumnIndexOrThrow("display_name");
                int versionCol = cursor.getColumnIndexOrThrow("version");

                String id = cursor.getString(entryIdCol);
                String serviceName = cursor.getString(nameCol);
                String serviceVersion = cursor.getString(versionCol);

                pushClient.sendResult("installation_result", id, serviceName, serviceVersion, 3, installInProgress,
                        true);
            } else {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(entryIdCol);

                        if (cursor.getLong(statusCol) == 2L
                                && !ActivityNavigator.isNewRelease(application, cursor.getLong(releaseDateCol))) {
                            Logger.log("Agent: Ignoring " + id + ": application is not new");
                        } else {
                            pendingInstalls.add(id);

                            if (isPackageRunning(cursor.getString(packageCol))) {
                                closingServices.add(id);
                            }
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();

                Logger.log("Agent: " + pendingInstalls.size() + " Vodafone services to install. Ids: " + pendingInstalls);

                if (closingServices.size() > 0) {
                    Logger.log("Agent: Need to close " + closingServices.size() + " Vodafone services before updating.");

                    forceQuitPending = false;

                    AppSettings.putBoolean(application, "busy", true);

                    Intent intent = new Intent("com.ixvoza.vodafone360updates.intent.action.FORCE_QUIT");
                    intent.putStringArrayListExtra("com.ixvoza.vodafone360updates.intent.extra.notification.FQ_IDS",
                            closingServices);
                    intent.putStringArrayListExtra("com.ixvoza.vodafone360updates.intent.extra.notification.IDS",
                            pendingInstalls);
                    showNotification(2, intent);
                } else if (pendingInstalls.size() > 0) {
                    Logger.log("Agent: Will install " + pendingInstalls.size() + " Vodafone services. Ids: "
                            + pendingInstalls);
                    installNext(false);
                    clearCompletedWizardFlags();
                } else {
                    Logger.log("Agent: Nothing to install.");
                }
            }
        }
    }

    /**
     * Parses hexadecimal digits into bytes, ignoring any other characters.
     */
    private static byte[] hexToBytes(String text) {
        // Example: "0A ff" gives {0x0A, 0xFF, 0x00}. The array is sized (5 + 1) / 2 = 3 from the
        // input length, so skipped characters leave zero bytes at the end. An odd number of digits
        // pads the last nibble: "abc" gives {0xAB, 0xC0}.
        String lower = text.toLowerCase();
        byte[] bytes = new byte[(lower.length() + 1) / 2];
        int pending = -1;
        int count = 0;

        for (int i = 0; i < lower.length(); i++) {
            int digit = "0123456789abcdef".indexOf(lower.charAt(i));
            if (digit >= 0) {
                if (pending < 0) {
                    pending = digit;
                } else {
                    // The first digit of a pair becomes the high nibble and the second the low
                    // one.
                    bytes[count] = (byte) ((pending << 4) + digit);
                    pending = -1;
                    count++;
                }
            }
        }

        if (pending >= 0) {
            bytes[count] = (byte) (pending << 4);
            count++;
        }

        byte[] result;
        if (count < bytes.length) {
            result = new byte[bytes.length];
            System.arraycopy(bytes, 0, result, 0, count);
        } else {
            result = bytes;
        }
        return result;
    }

    /**
     * Asks the download service for this package's URL, sending appIdentifier, appVersion (only
     * when installed), firmware, mcc, mnc and imei as query parameters. A response stores its URL
     * in downloadUrl and returns it. No response returns null and leaves downloadUrl unchanged.
     */
    private String buildDownloadUrl(String packageName) {
        String identifier = "appIdentifier=" + packageName;
        String firmwareVersion = "firmware=" + Build.VERSION.RELEASE;

        PackageInfo packageInfo;
        try {
            packageInfo = getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        String urlAttributes = (packageInfo != null ? identifier + "&appVersion=" + packageInfo.versionName : identifier)
                + "&" + firmwareVersion;

        TelephonyManager telephonyManager = (TelephonyManager) getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        urlAttributes = urlAttributes + "&mcc=" + NetworkUtils.getMcc(telephonyManager);
        urlAttributes = urlAttributes + "&mnc=" + NetworkUtils.getMnc(telephonyManager);
        urlAttributes = urlAttributes + "&imei=" + telephonyManager.getDeviceId();

        Logger.log("Installer: Request for url atributes " + urlAttributes);

        DownloadResponse response = serviceClient.getDownloadInfo(
                ((HugoApplication) getApplication()).getDownloadServiceUrl() + "?" + urlAttributes, urlAttributes);

        String url;
        if (response == null) {
            Logger.log("Installer: No URL for application's download is available.");
            url = null;
        } else {
            downloadUrl = response.getUrl();
            url = downloadUrl;
        }
        return url;
    }

    /**
     * Starts installing the head of pendingInstalls and leaves it in the queue until a callback
     * removes it. A head that does not parse as an integer is installed as a package name. An
     * entry id is installed silently while core apps are missing, and otherwise after a reset with
     * the requested mode. An empty queue ends the batch: busy and the auto-update flags are
     * cleared, and outside a wizard batch core installation is recorded as done.
     */
    private void installNext(boolean isSilent) {
        // busy is set first, even when the queue turns out to be empty and the flag is removed
        // again below.
        AppSettings.putBoolean(getApplication(), "busy", true);
        if (pendingInstalls.size() > 0) {
            if (installer == null) {
                loadControllers();
                installer = new Installer((HugoApplication) getApplication(), this, true);
            }

            int entryId = -1;
            try {
                entryId = Integer.parseInt((String) pendingInstalls.get(0));
            } catch (NumberFormatException nfe) {
            }

            if (entryId == -1) {
                // not an entry id, so it's a package name
                if (getPackageName().equalsIgnoreCase((String) pendingInstalls.get(0))) {
                    // Only this application's own package uses the URL from buildDownloadUrl.
                    installer.setDownloadUrl(downloadUrl);
                }

                installer.setSilent(isSilent);
                installer.installPackage((String) pendingInstalls.get(0));
            } else {
                if (!AppSettings.isCoreInstalled(getApplication())) {
                    installer.setSilent(true);
                } else {
                    installer.reset();
                    installer.setSilent(isSilent);
                }

                installer.installEntry((String) pendingInstalls.get(0));
            }
        } else {
            Logger.log("Agent: Nothing more to install.");

            forceQuitPending = false;
            AppSettings.removeBoolean(getApplication(), "busy");

            sendBroadcast(new Intent("com.ixvoza.vodafone360updates.intent.action.BUSY_STOPPED"));

            if (AppSettings.isPreloadedAutoUpdate(getApplication())) {
                AppSettings.setPreloadedAutoUpdate(getApplication(), false);
            }

            if (AppSettings.isSilentAutoUpdate(getApplication())) {
                AppSettings.setSilentAutoUpdate(getApplication(), false);
            }

            if (!AppSettings.isCoreInstalled(getApplication()) && !AppSettings.isWizardAppInstall(getApplication())) {
                AppSettings.putBoolean(getApplication(), "coreinstalled", true);
                if (AppSettings.isCoreInstall(getApplication())) {
                    AppSettings.putBoolean(getApplication(), "coreinstall", false);
                }
            }
        }
    }

    /**
     * Static bridge that forgets the worker thread so startWorker can create a new one; it always
     * returns null.
     */
    static WorkerThread clearWorkerThread(Agent agent) {
        agent.workerThread = null;
        return null;
    }

    /**
     * Connects the agent to the application's databases and clients, then picks the flag-set
     * listener and enables the time-change receiver. loadControllers must run before
     * FlagSetManager.getInstance, which receives networkClient.
     */
    final void initControllers() {
        ((HugoApplication) getApplication()).initDatabase();

        languageController = ((HugoApplication) getApplication()).getStringProvider();
        catalogueController = ((HugoApplication) getApplication()).getAppDatabase();
        eventController = ((HugoApplication) getApplication()).getNetworkStore();
        commandQueue = ((HugoApplication) getApplication()).getCommandQueue();
        textResolver = ((HugoApplication) getApplication()).getLocalisedStrings();
        syncController = ((HugoApplication) getApplication()).getCampaignDao();
        campaignController = ((HugoApplication) getApplication()).getCampaignStore();
        configController = ((HugoApplication) getApplication()).getPictureDao();
        imageController = ((HugoApplication) getApplication()).getEntryDatabase();
        eventStore = ((HugoApplication) getApplication()).getEventStore();
        loadControllers();

        flagSetManager = FlagSetManager.getInstance(networkClient, getApplication());

        Logger.log("Agent: Setting agent as listener");

        FlagSetListener listener;
        // While the wizard is unseen and a worker thread exists, flag-set callbacks go to that
        // thread instead of the agent.
        if (!((HugoApplication) getApplication()).hasSeenWizard() && hasWizardListener()) {
            Logger.log("Agent: Setting task as listener");
            listener = workerThread;
        } else {
            listener = this;
        }

        Logger.log("Agent: Setting listener");
        flagSetManager.setListener(listener);

        eventSender = ((HugoApplication) getApplication()).getCommunicationManager();
        imsiHelper = new ImsiHelper();

        Context applicationContext = getApplicationContext();
        ComponentName receiver = new ComponentName(applicationContext, TimeChangeBroadcastReceiver.class);

        int status = applicationContext.getPackageManager().getComponentEnabledSetting(receiver);
        Logger.log("Agent: Time Change listener status: " + status + ". ");
        // The receiver is enabled when it is disabled or in its default state; DONT_KILL_APP keeps
        // the process alive through the change.
        if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            Logger.log("Agent: Time Change listener disabled. Activating. ");
            applicationContext.getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * The agent stops only after the setup wizard has been viewed; until then it keeps running. On
     * the way out it enables the connectivity receiver once the wizard is seen or status is 2, and
     * clears a busy flag left by a pending force quit.
     */
    final void stopIfDone() {
        if (AppSettings.isSetupWizardViewed(getApplication())) {
            Logger.log("Agent: Stopping.");

            if (((HugoApplication) getApplication()).hasSeenWizard()
                    || AppSettings.getSetupWizardStatus(getApplication()) == 2) {
                enableConnectivityListener();
            }

            if (forceQuitPending) {
                forceQuitPending = false;

                if (AppSettings.getBoolean(getApplication(), "busy")) {
                    AppSettings.removeBoolean(getApplication(), "busy");
                    sendBroadcast(new Intent("com.ixvoza.vodafone360updates.intent.action.BUSY_STOPPED"));
                }
            }

            stopSelf();
        } else {
            Logger.log("Agent: Setup Wizard still not shown. Will not stop agent.");
        }
    }

    /**
     * Uses the same enabling pattern as the time-change receiver in initControllers.
     */
    final void enableConnectivityListener() {
        Context applicationContext = getApplicationContext();
        ComponentName receiver = new ComponentName(applicationContext, ConnectivityBroadcastReceiver.class);

        int status = applicationContext.getPackageManager().getComponentEnabledSetting(receiver);
        Logger.log("Agent: Connectivity change listener status: " + status + ". ");
        if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            Logger.log("Agent: Connectivity change listener disabled. Activating. ");
            applicationContext.getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private void loadControllers() {
        serviceClient = ((HugoApplication) getApplication()).getServiceClient();
        pushClient = ((HugoApplication) getApplication()).getPushClient();
        networkClient = ((HugoApplication) getApplication()).getNetworkClient();
    }

    /**
     * On KitKat and later, puts the service in the foreground with a keep-alive notification while
     * the wizard is enabled, not viewed and not yet notified, and the OEM wizard has not finished.
     * It then re-registers the OEM wizard finish actions. Texts come from lookupString, so a
     * missing string shows as empty.
     */
    private void keepAliveWhileWizardPending() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.log("Agent: Keep-Alive will not start. Android is not equal or higher than KitKat.");
        } else {
            Logger.log("Agent: Service Keep-Alive starting...");
            Application application = getApplication();

            if (!AppSettings.isSetupWizardViewed(application) && AppSettings.isSetupWizardEnabled(application)
                    && !AppSettings.isOemWizardFinished(application)
                    && !AppSettings.getBoolean(application, "wizardnotificationsent")) {
                Logger.log("Agent: Setup Wizard still not shown. Keep Agent runnnig...");
                Logger.log("Agent: Starting Keep-alive notification...");

                String ticker = lookupString("ID sw_keep_alive_notification");
                String title = lookupString("ID sw_keep_alive_tittle");
                String subHeader = lookupString("ID sw_keep_alive_sub_header");

                Notification notification = new Notification(R.drawable.update_notification_ic, ticker,
                        System.currentTimeMillis());
                notification.flags = Notification.FLAG_NO_CLEAR;
                notification.setLatestEventInfo(getApplicationContext(), title, subHeader, null);
                startForeground(1, notification);
                Logger.log("Agent: Starting Keep-alive notification... Success!");

                String[] intentArray = AppSettings.getOemWizardActions(application);
                if (intentArray != null) {
                    Logger.log("Agent: OEM wizard intents are in the database.");
                    Logger.log("Agent: Re-registering OEM wizard finish actions.");
                    ((HugoApplication) application).registerOemWizardActions(intentArray);
                } else {
                    Logger.log("Agent: Getting OEM wizard intents from file.");
                    Logger.log("Agent: Getting and re-registering hardcoded OEM wizard finish action intents.");
                    String[] hardcoded = flagSetManager.getDefaultOemActions();
                    ((HugoApplication) application).registerOemWizardActions(hardcoded);
                }
            }
        }
    }

    @Override
    public final void onInstallProgress(int progress) {
        Logger.log("Agent: Download Update.");
    }

    public final void setInstallListener(AgentListener listener) {
        installListener = listener;
    }

    @Override
    public final void onLoginResponse(LoginResponse response) {
        StateListener listener = this.stateListener;
    }

    @Override
    public final void onMsisdnResponse(MSISDNResponse response) {
        StateListener listener = this.stateListener;
    }

    @Override
    public final void onIdmResponse(IDMResponse response) {
        StateListener listener = this.stateListener;
    }

    public final void setInstallationListener(Localized listener) {
        installationListener = listener;
    }

    /**
     * Starts the worker thread once; later calls do nothing until clearWorkerThread resets the
     * field.
     */
    public final void startWorker(String who) {
        if (workerThread == null) {
            workerThread = new WorkerThread(this, who);
            workerThread.start();
        }
    }

    @Override
    public final void onStatusUpdate(String entry, boolean available) {
        StateListener listener = this.stateListener;
    }

    /**
     * Removes the finished head of the queue and reports its result to installListener. After a
     * self-update no further install starts and the auto-update and wizard-progress flags are
     * cleared; otherwise installNext continues. When the queue is empty and no wizard batch is
     * running, the next alarm is scheduled and the agent tries to stop: the normal interval after
     * a self-update, a retry otherwise.
     */
    @Override
    public final void onInstallFinished(boolean installed) {
        Logger.log("Agent: Installation finished, go to next.");

        boolean selfUpdate;
        if (pendingInstalls.size() > 0) {
            String current = (String) pendingInstalls.get(0);
            selfUpdate = getPackageName().equals(current);

            if (installListener != null) {
                if (installed) {
                    installListener.onStatus((String) pendingInstalls.get(0), 1);
                } else {
                    installListener.onStatus((String) pendingInstalls.get(0), 2);
                }
            }

            pendingInstalls.remove(0);

            if (currentDownloadId != null) {
                currentDownloadId = null;
            }
        } else {
            selfUpdate = false;
        }

        if (selfUpdate) {
            forceQuitPending = false;

            if (AppSettings.isPreloadedAutoUpdate(getApplication())) {
                AppSettings.setPreloadedAutoUpdate(getApplication(), false);
            }

            if (AppSettings.isSilentAutoUpdate(getApplication())) {
                AppSettings.setSilentAutoUpdate(getApplication(), false);
            }

            AppSettings.setContentDownloadStarted(getApplication(), false);
            AppSettings.setOemWizardFinished(getApplication(), false);
        } else {
            installNext(false);
        }

        if (pendingInstalls.size() == 0 && !AppSettings.isWizardAppInstall(getApplication())) {
            if (!AppSettings.isPreloadedAutoUpdate(getApplication())
                    && !AppSettings.isSilentAutoUpdate(getApplication())) {
                if (selfUpdate) {
                    scheduleNextAlarm(this, getApplication(), false);
                } else {
                    scheduleNextAlarm(this, getApplication(), true);
                }
                stopIfDone();
            } else {
                Logger.log("Agent: In the middle of an auto-update, will not set alarm.");
            }
        }

        clearCompletedWizardFlags();
    }

    /**
     * On success, clears the download flag and reruns startProcess. On failure, schedules a wizard
     * retry and stops.
     */
    @Override
    public final void onConnectionResult(boolean result, String message) {
        if (result) {
            if (installationListener != null) {
                installationListener.onResult(result, message);
            }

            if (AppSettings.isContentDownloadStarted(getApplication())) {
                AppSettings.setContentDownloadStarted(getApplication(), false);
            }

            startProcess();
        } else {
            setSetupWizardAlarm(getApplication(), false);
            stopIfDone();
        }
    }

    /**
     * Checks the catalogue against the service.
     *
     * @return True if the catalogue was received and stored, false otherwise.
     */
    public final boolean checkCatalogue() {
        Logger.log("Agent: Checking catalogue.");
        CatalogueResponse response = (CatalogueResponse) serviceClient.getCatalogue();
        boolean success;

        if (response == null) {
            Logger.log("Agent: Catalogue response is empty.");
            success = false;
        } else if (!response.getStatus().equals("0")) {
            Logger.log("Agent: Result code is ERROR.");
            success = false;
        } else {
            // updateCatalogue runs before syncCatalogue, so the sync sees the new rows.
            catalogueController.updateCatalogue(response);

            ContentCache.dump(((HugoApplication) getApplication()).getEntryDatabase().getAll());

            syncController.syncCatalogue(catalogueController);

            sendGlobalUpdatedBroadcast();
            success = true;
        }

        return success;
    }

    /**
     * Sends the report built by buildCommandIntent and continues the command session. A result
     * report (five strings) looks up the command by entry id and type; a status report
     * (user_notified, response_delayed) uses the request id in slot 6. A null or error reply marks
     * the command status 4, clears the session and returns false, and a null reply also schedules
     * a retry outside auto-updates. A successful reply either ends the session or is handed to
     * processCommand as the next command.
     */
    public final boolean processReportIntent(Intent intent) {
        Logger.log("Agent: Send report to application push service and proceed with command session. ");
        String[] reportDetails = intent.getStringArrayExtra(
                "com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS");
        String commandType = reportDetails[4];

        if (!"response_delayed".equals(commandType) && !"user_notified".equals(commandType)) {
            Cursor command = commandQueue.getByApp(reportDetails[0], reportDetails[4]);

            if (("install".equals(commandType) || "uninstall".equals(commandType))
                    && AppSettings.getBoolean(getApplication(), "busy")) {
                AppSettings.removeBoolean(getApplication(), "busy");
                sendBroadcast(new Intent("com.ixvoza.vodafone360updates.intent.action.BUSY_STOPPED"));
            }

            // With no matching command row, nothing is sent and true is returned.
            if (command.moveToFirst()) {
                command.getString(command.getColumnIndex("status"));
                String commandSessionId = command.getString(command.getColumnIndexOrThrow("sessionId"));
                String commandRequestId = command.getString(command.getColumnIndexOrThrow("entryId"));
                String comType = command.getString(command.getColumnIndexOrThrow("type"));
                String userExperienceType = command.getString(command.getColumnIndexOrThrow("uExpType"));

                command.close();

                CommandResponse response = pushClient.sendPushResult("push_result", reportDetails[0],
                        reportDetails[1], reportDetails[2], Integer.parseInt(reportDetails[3]), commandSessionId,
                        comType, commandRequestId, userExperienceType);

                // A user_notified command gets its notification after the result, and only for
                // code 0, as showUserExperienceNotification checks.
                if ("user_notified".equals(userExperienceType)) {
                    showUserExperienceNotification(commandQueue.getByRequestId(commandRequestId), reportDetails[0],
                            reportDetails[1], Integer.parseInt(reportDetails[3]));
                }

                if (response == null) {
                    Logger.log("Agent: Command response is empty. Update command. ");

                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(4));
                    values.put("error", reportDetails[3]);
                    values.put("sessionId", "");
                    commandQueue.update(commandRequestId, values);

                    ((HugoApplication) getApplication()).setSessionId("");
                    if (!AppSettings.isPreloadedAutoUpdate(getApplication())
                            && !AppSettings.isSilentAutoUpdate(getApplication())) {
                        scheduleNextAlarm(this, getApplication(), true);
                        stopIfDone();
                    }
                    return false;
                }

                // Result "18" ends the chain: the row is deleted and the session cleared, so the
                // next nudge can start a new session.
                if ("18".equalsIgnoreCase(response.getResultCode())) {
                    Logger.log("Agent: No command is available. Let's clean the session id and wait for a new nudge");
                    commandQueue.delete(commandRequestId);
                    ((HugoApplication) getApplication()).setSessionId("");
                    return true;
                }

                if (!response.getResultCode().equalsIgnoreCase("0")) {
                    Logger.log("Agent: Received Message with ERROR code: " + response.getResultCode()
                            + ". Update command. ");

                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(4));
                    values.put("error", reportDetails[3]);
                    values.put("sessionId", "");
                    commandQueue.update(commandRequestId, values);

                    ((HugoApplication) getApplication()).setSessionId("");
                    return false;
                }

                // On success the row is removed before the reply is processed.
                commandQueue.delete(commandRequestId);

                if (response.getType().equalsIgnoreCase("end_session")) {
                    Logger.log("Agent: End session message received. ");

                    // An end_session for another session leaves the current session untouched.
                    if (response.getItem(0).getAsString("sessionId")
                            .equals(((HugoApplication) getApplication()).getSessionId())) {
                        ((HugoApplication) getApplication()).setSessionId("");
                        if (!AppSettings.isPreloadedAutoUpdate(getApplication())
                                && !AppSettings.isSilentAutoUpdate(getApplication())) {
                            scheduleNextAlarm(this, getApplication(), true);
                            stopIfDone();
                        }
                    }
                } else {
                    processCommand(response);
                }
            }
        } else {
            String userExperience = reportDetails[5];
            String requestId = reportDetails[6];

            CommandResponse response = pushClient.sendPushStatus("push_result", userExperience, commandType, requestId);

            if (response == null) {
                Logger.log("Agent: Command response is empty. Update command. ");

                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(4));
                values.put("error", reportDetails[3]);
                values.put("sessionId", "");
                commandQueue.update(requestId, values);

                ((HugoApplication) getApplication()).setSessionId("");
                if (!AppSettings.isPreloadedAutoUpdate(getApplication())
                        && !AppSettings.isSilentAutoUpdate(getApplication())) {
                    scheduleNextAlarm(this, getApplication(), true);
                    stopIfDone();
                }
                return false;
            }

            // In the status branch, "18" only logs; the reply's type is still examined below.
            if ("18".equalsIgnoreCase(response.getResultCode())) {
                Logger.log("Agent: No command is available. Let's clean the session id so that we can wait for a new nudge");
            } else {
                if (!response.getResultCode().equalsIgnoreCase("0")) {
                    Logger.log("Agent: Received Message with ERROR code: " + response.getResultCode()
                            + ". Update command. ");

                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(4));
                    values.put("error", reportDetails[3]);
                    values.put("sessionId", "");
                    commandQueue.update(requestId, values);

                    ((HugoApplication) getApplication()).setSessionId("");
                    return false;
                }
                Logger.log("Agent: Received Message with SUCESS.");
            }

            if (response.getType().equalsIgnoreCase("end_session")) {
                Logger.log("Agent: End session message received. ");

                if (response.getItem(0).getAsString("sessionId")
                        .equals(((HugoApplication) getApplication()).getSessionId())) {
                    ((HugoApplication) getApplication()).setSessionId("");
                    if (!AppSettings.isPreloadedAutoUpdate(getApplication())
                            && !AppSettings.isSilentAutoUpdate(getApplication())) {
                        scheduleNextAlarm(this, getApplication(), true);
                        stopIfDone();
                    }
                }
            } else {
                Logger.log("Agent: Process the next command. ");
                processCommand(response);
            }
        }

        return true;
    }

    /**
     * Appends a batch to the queue and marks it as a wizard install. If the agent is busy, the
     * running batch reaches the new entries through installNext; otherwise installing starts now.
     * Always returns true.
     */
    public final boolean queueInstalls(ArrayList list, AgentListener listener) {
        AppSettings.putBoolean(getApplication(), "wizardappinstall", true);
        pendingInstalls.addAll(list);
        installListener = listener;
        if (!AppSettings.isBusy(getApplication())) {
            installNext(false);
            clearCompletedWizardFlags();
        }

        return true;
    }

    /**
     * Drops the failed head, reports status 2 to installListener and moves on. Unlike
     * onInstallFinished, it never schedules an alarm, even when the queue empties.
     */
    @Override
    public final void onInstallFailed(int error) {
        Logger.log("Agent: Error installing application, go to next.");

        if (pendingInstalls.size() > 0) {
            if (installListener != null) {
                installListener.onStatus((String) pendingInstalls.get(0), 2);
            }

            pendingInstalls.remove(0);

            if (currentDownloadId != null) {
                currentDownloadId = null;
            }
        }

        installNext(false);
        clearCompletedWizardFlags();
    }

    @Override
    public final void onIdmFailed(IDMResponse response) {
        StateListener listener = this.stateListener;
    }

    @Override
    public final void onSilentChanged(boolean silentMode) {
    }

    /**
     * Sends one global request carrying the language version and the campaigns' last-updated
     * cursor, then applies each optional part. For language, "0" applies it, "4" means not
     * modified, and null or any other code loads the default through resolveLanguage. Settings,
     * personas, catalogue and campaigns apply on "0" and are skipped otherwise. Returns false only
     * when the whole response is missing or not "0", after resetting the timestamps.
     */
    public final boolean checkGlobalRequest() {
        Logger.log("Agent: Checking global request.");

        String currentLanguageVersion = languageController.getVersion();
        Cursor configLastUpdated = campaignController.getLastUpdated();
        GlobalResponse globalResponse = (GlobalResponse) serviceClient.getGlobal(currentLanguageVersion,
                configLastUpdated);

        configLastUpdated.close();

        boolean success;

        if (globalResponse == null) {
            Logger.log("Agent: Global response is empty.");
            clearFirstBootTimes();
            success = false;
        } else if (!globalResponse.getResultCode().equals("0")) {
            Logger.log("Agent: Result code is ERROR.");
            clearFirstBootTimes();
            success = false;
        } else {
            LanguageResponse languagesResponse = globalResponse.getLanguage();
            // Computed in every case, but only the language fallbacks use it.
            String code = resolveLanguageCode();

            if (languagesResponse != null && languagesResponse.getResultCode().equals("0")) {
                applyLanguage(languagesResponse, currentLanguageVersion);
            } else if (languagesResponse == null) {
                Logger.log("Agent: Languages response is empty.");
                resolveLanguage(code);
            } else if (languagesResponse.getResultCode().equals("4")) {
                Logger.log("Agent: Language not modified.");
            } else {
                Logger.log("Agent: Result code is ERROR.");
                resolveLanguage(code);
            }

            SettingsResponse settingsResponse = globalResponse.getSettings();

            if (settingsResponse != null && settingsResponse.getResultCode().equals("0")) {
                applySettings(settingsResponse);
            } else if (settingsResponse == null) {
                Logger.log("Agent: Settings response is empty.");
            } else {
                Logger.log("Agent: Result code is ERROR.");
            }

            PersonasResponse personasResponse = globalResponse.getPersonas();
            if (personasResponse != null && personasResponse.getResultCode().equals("0")) {
                syncController.updatePersonas(personasResponse);
            } else if (personasResponse == null) {
                Logger.log("Agent: Settings response is empty.");
            } else {
                Logger.log("Agent: Result code is ERROR.");
            }

            CatalogueResponse catalogueResponse = globalResponse.getCatalogue();
            Object[] applicationIdentifiers = null;

            if (catalogueResponse != null && catalogueResponse.getStatus().equals("0")) {
                applicationIdentifiers = catalogueController.updateCatalogue(catalogueResponse);
            } else if (catalogueResponse == null) {
                Logger.log("Agent: Catalogue response is empty.");
            } else {
                Logger.log("Agent: Result code is ERROR.");
            }

            Logger.log("Agent: Sending broadcast intent: BROADCAST_CATALOGUE_UPDATED");

            Intent intent = new Intent("com.ixvoza.vodafone360updates.intent.action.CATALOGUE_UPDATED");
            // app_ids is null when the catalogue part was missing or failed.
            intent.putExtra("app_ids", applicationIdentifiers);
            sendBroadcast(intent);

            syncController.syncCatalogue(catalogueController);

            Logger.log("Agent: Getting campaigns response.");
            CampaignResponse campaignsResponse = globalResponse.getCampaigns();

            if (campaignsResponse != null && campaignsResponse.getResultCode().equals("0")) {
                Logger.log("Agent: Campaigns response is not empty.");

                // Campaigns from the global request carry an empty session and request id, unlike
                // push campaigns in buildCommandIntent.
                campaignController.insertCampaigns(campaignsResponse, configController, "", "");
                syncController.syncCampaigns(campaignController);
            } else if (campaignsResponse == null) {
                Logger.log("Agent: Settings response is empty.");
            } else {
                Logger.log("Agent: Result code is ERROR.");
            }

            sendGlobalUpdatedBroadcast();
            success = true;
        }

        return success;
    }

    /**
     * Codes 0 and 9 resume startProcess; 9 first ends the wizard phase by cancelling its alarm and
     * setting status 2. Any other code schedules a wizard retry and stops.
     */
    @Override
    public final void onServiceResult(int result) {
        if (result != 9 && result != 0) {
            setSetupWizardAlarm(getApplication(), false);
            stopIfDone();
        } else {
            if (installationListener != null) {
                Localized localized = installationListener;
            }

            if (AppSettings.isContentDownloadStarted(getApplication())) {
                AppSettings.setContentDownloadStarted(getApplication(), false);
            }

            if (result == 9) {
                cancelSetupWizardAlarm(getApplication());
                AppSettings.setSetupWizardStatus(getApplication(), 2);
            }

            startProcess();
        }
    }

    /**
     * Handles queued delayed commands in two steps. First it reports one finished delayed command
     * (status 7), deleting it if its catalogue entry is gone. Then, if nothing is executing, core
     * apps are installed, status is 2, the agent is not busy and the GUI is in the background, it
     * takes the first delayed command, sets busy, marks it status 6 and runs it through
     * buildCommandIntent as a delayed run.
     */
    protected final void checkDelayedCommands(Application application) {
        // The guard is checked and set under the agent's monitor, so a concurrent caller returns
        // at once.
        synchronized (this) {
            if (delayedCommandsRunning) {
                Logger.log("Agent: We are processing delayed commands already so stop.");
                return;
            }
            delayedCommandsRunning = true;
        }

        Logger.log("Agent: Called checkAndResolveDelayedCommands");
        Cursor cursorFinished = commandQueue.getByStatus(7, 1);
        if (cursorFinished.moveToFirst()) {
            Logger.log("Agent: Processing a commandDelayedFinished");
            String requestId = cursorFinished.getString(cursorFinished.getColumnIndex("entryId"));
            int entryId = cursorFinished.getInt(cursorFinished.getColumnIndex("appId"));

            Cursor cursor = catalogueController.getEntry(entryId);
            if (cursor.moveToFirst()) {
                String commandType = cursorFinished.getString(cursorFinished.getColumnIndex("type"));
                String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                String version = cursor.getString(cursor.getColumnIndex("version"));
                String errorCode = cursorFinished.getString(cursorFinished.getColumnIndex("error"));

                Intent intent = new Intent(application, Agent.class);
                intent.setAction("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_DELAYED");
                intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                        new String[]{String.valueOf(entryId), displayName, version, errorCode, commandType});
                processReport(intent);
            } else {
                commandQueue.delete(requestId);
            }
        }

        cursorFinished.close();

        if (!commandQueue.hasExecuting() && AppSettings.isCoreInstalled(application)
                && AppSettings.getSetupWizardStatus(application) == 2
                && !AppSettings.isBusy(application)
                && !AppSettings.isInForeground(application)
                && hasPendingInstallations(application)) {
            Logger.log("Agent: No command with state executing");

            cursorFinished.close();
            // busy must be set before calling buildCommandIntent, whose delayed-run gate requires
            // it.
            AppSettings.putBoolean(getApplication(), "busy", true);

            Logger.log("Agent: Starting delayed installations. ");

            Cursor cursorInstall = commandQueue.getDelayed();

            if (cursorInstall.moveToFirst()) {
                String commandType = cursorInstall.getString(cursorInstall.getColumnIndex("type"));
                String comSessionId = cursorInstall.getString(cursorInstall.getColumnIndex("sessionId"));
                String comRequestId = cursorInstall.getString(cursorInstall.getColumnIndex("entryId"));
                String appId = cursorInstall.getString(cursorInstall.getColumnIndex("appId"));
                String userExperienceType = cursorInstall.getString(cursorInstall.getColumnIndex("uExpType"));

                Logger.log("Retrieved commandType(" + commandType + ") comSessionId(" + comSessionId
                        + ") comRequestId(" + comRequestId + ") appId(" + appId + ") userExperienceType("
                        + userExperienceType + ")");

                ContentValues values = new ContentValues();

                Cursor cs = catalogueController.getEntry(Integer.parseInt(appId));
                if (cs != null && cs.moveToFirst()) {
                    // The catalogue row becomes the command's application data, in the same shape
                    // as data from the server.
                    DatabaseUtils.cursorRowToContentValues(cs, values);

                    Cursor c = imageController.getImages(appId);
                    // Images are grouped per entry as [version, order, url] lists keyed by
                    // entry_id, inside a map keyed by the app id.
                    Map images = new HashMap<>();

                    int entryIdCol = c.getColumnIndex("entry_id");
                    int imageURLCol = c.getColumnIndex("image_url");
                    int imageOrderCol = c.getColumnIndex("image_order");
                    int versionCol = c.getColumnIndex("version");

                    if (c != null) {
                        ContentValues imageValues = new ContentValues();
                        // moveToNext on a fresh cursor starts at the first row.
                        while (c.moveToNext()) {
                            String imageEntryId = c.getString(entryIdCol);
                            String imageURL = c.getString(imageURLCol);
                            String imageOrder = c.getString(imageOrderCol);

                            List list = Arrays.asList(new String[]{c.getString(versionCol), imageOrder, imageURL});
                            imageValues.putStringArrayList(imageEntryId, new ArrayList<>(list));
                        }

                        images.put(appId, imageValues);
                    }

                    c.close();
                    cs.close();

                    // Status 6 marks the command as running. The result handlers check for it and
                    // route the outcome back here as status 7.
                    commandQueue.setStatus(comRequestId, 6);

                    Intent i = buildCommandIntent(values, images, commandType, comSessionId, comRequestId,
                            userExperienceType, true, null);

                    if (i != null) {
                        processReport(i);
                    }
                } else {
                    Logger.log("Agent: No application found in the catalogue. Cleaning busy and stopping.");
                    // Without a catalogue entry the command cannot run, so busy is released.
                    AppSettings.putBoolean(getApplication(), "busy", false);
                }
            } else {
                Logger.log("Agent: No delayed commands");
                cursorInstall.close();
            }
        }
        // Reached on every path that got past the guard.
        delayedCommandsRunning = false;
    }

    /**
     * Same outcome as onConnectionResult for ready and for not ready.
     */
    @Override
    public final void onDeviceState(boolean ready) {
        if (ready) {
            if (installationListener != null) {
                Localized localized = installationListener;
            }

            if (AppSettings.isContentDownloadStarted(getApplication())) {
                AppSettings.setContentDownloadStarted(getApplication(), false);
            }

            startProcess();
        } else {
            setSetupWizardAlarm(getApplication(), false);
            stopIfDone();
        }
    }

    /**
     * Checks language, settings, catalogue and personas against the service.
     *
     * @return True if the personas list was received, false otherwise.
     */
    public final boolean runInventoryCheck() {
        // Unlike checkGlobalRequest, each part is a separate request. The return value reflects
        // only the personas request, so a failed language or catalogue fetch still returns true if
        // the personas arrived.
        Logger.log("Agent: Starting inventory check.");

        String languageCode = resolveLanguageCode();

        Logger.log("Agent: Checking language");
        String currentVersion = languageController.getVersion();
        LanguageResponse response = (LanguageResponse) serviceClient.getLanguage(languageCode, currentVersion);

        boolean languageReady;
        if (response == null) {
            Logger.log("Agent: Language response is empty.");
            languageReady = false;
        } else if (response.getResultCode().equals("4")) {
            Logger.log("Agent: Language not modified.");
            languageReady = true;
        } else if (!response.getResultCode().equals("0")) {
            Logger.log("Agent: Result code is ERROR.");
            languageReady = false;
        } else {
            applyLanguage(response, currentVersion);
            languageReady = true;
        }

        // A missing, failed or error language response loads the default language instead.
        if (!languageReady) {
            resolveLanguage(languageCode);
        }

        Logger.log("Agent: Checking settings.");
        SettingsResponse settingsResponse = serviceClient.getSettings();

        if (settingsResponse == null) {
            Logger.log("Agent: Settings response is null.");
        } else if (!settingsResponse.getResultCode().equals("0")) {
            Logger.log("Agent: Result code is ERROR.");
        } else {
            applySettings(settingsResponse);
        }

        checkCatalogue();

        Intent intent = new Intent(this, NotificationsTriggerListener.class);
        intent.setAction("com.ixvoza.vodafone360updates.notifications.action.SCHEDULED");
        getApplication().startService(intent);

        return checkPersonas();
    }

    /**
     * Status 0 becomes 2, so roaming skips the wizard. After that, sleep mode is set for every
     * status, which lets the next network change revalidate. The wizard-alarm branch is taken only
     * for status values other than 0, 1 and 2; the usual case schedules the normal-interval alarm
     * and tries to stop.
     */
    @Override
    public final void onRoamingBlocked() {
        Logger.log("Agent: Roaming is active and blocked. Will not check for new updates.");

        if (AppSettings.getLong(getApplication(), "firstboottime") == -1L) {
            recordFirstBootTime();
        }

        if (AppSettings.getSetupWizardStatus(getApplication()) == 0) {
            AppSettings.setSetupWizardStatus(getApplication(), 2);
        }

        if (AppSettings.getSetupWizardStatus(getApplication()) != 0) {
            AppSettings.setSleepMode(getApplication(), true);
        }

        if (AppSettings.getSetupWizardStatus(getApplication()) != 1
                && AppSettings.getSetupWizardStatus(getApplication()) != 2
                && !AppSettings.isSetupWizardViewed(getApplication())) {
            setSetupWizardAlarm(getApplication(), false);
            stopIfDone();
        } else {
            scheduleNextAlarm(this, getApplication(), false);
            stopIfDone();
        }
    }

    @Override
    public final void onConfigResult(int result) {
        if (result != 9 && result != 0) {
            setSetupWizardAlarm(getApplication(), false);
            stopIfDone();
        } else {
            if (installationListener != null) {
                Localized localized = installationListener;
            }

            if (AppSettings.isContentDownloadStarted(getApplication())) {
                AppSettings.setContentDownloadStarted(getApplication(), false);
            }

            if (result == 9) {
                cancelSetupWizardAlarm(getApplication());
                AppSettings.setSetupWizardStatus(getApplication(), 2);
            }

            startProcess();
        }
    }

    @Override
    public final void onNetworkSettingsChanged(boolean result) {
        if (result) {
            if (installationListener != null) {
                Localized localized = installationListener;
            }

            if (AppSettings.isContentDownloadStarted(getApplication())) {
                AppSettings.setContentDownloadStarted(getApplication(), false);
            }

            startProcess();
        } else {
            setSetupWizardAlarm(getApplication(), false);
            stopIfDone();
        }
    }

    /**
     * Unlike onRoamingBlocked, this leaves the status alone. Status 0 with the wizard not viewed
     * keeps the wizard retry alarm. Status 1 or 2 sets sleep mode and schedules a retry alarm.
     */
    @Override
    public final void onNoNetwork() {
        Logger.log("Agent: No available network connection. Will not check for new updates.");

        if (AppSettings.getLong(getApplication(), "firstboottime") == -1L) {
            recordFirstBootTime();
        }

        if (AppSettings.getSetupWizardStatus(getApplication()) != 0) {
            AppSettings.setSleepMode(getApplication(), true);
        }

        if (AppSettings.getSetupWizardStatus(getApplication()) != 1
                && AppSettings.getSetupWizardStatus(getApplication()) != 2
                && !AppSettings.isSetupWizardViewed(getApplication())) {
            setSetupWizardAlarm(getApplication(), false);
            stopIfDone();
        } else {
            scheduleNextAlarm(this, getApplication(), true);
            stopIfDone();
        }
    }

    /**
     * Once a first-boot time is recorded, a status 0 that NetworkUtils says should skip the wizard
     * becomes 2 before startProcess runs.
     */
    @Override
    public final void onNetworkReady() {
        Logger.log("Agent: Network is ready.");

        Application application = getApplication();

        if (AppSettings.getLong(application, "firstboottime") == -1L) {
            recordFirstBootTime();
        }

        if (NetworkUtils.shouldSkipWizard(application) && AppSettings.getSetupWizardStatus(getApplication()) == 0) {
            AppSettings.setSetupWizardStatus(getApplication(), 2);
        }

        startProcess();
    }

    /**
     * With a listener, the current entry is marked failed and the next one starts. Without one,
     * the install waits for the next alarm, which is a retry alarm only while core apps are
     * missing.
     */
    @Override
    public final void onLowBattery() {
        Logger.log("Agent: Low battery. Abort installation.");

        if (installListener != null) {
            Logger.log("Agent: Sending information to the installation listener.");
            if (pendingInstalls.size() > 0) {
                installListener.onStatus((String) pendingInstalls.get(0), 2);
                pendingInstalls.remove(0);

                if (currentDownloadId != null) {
                    currentDownloadId = null;
                }
            }

            installNext(false);
            clearCompletedWizardFlags();
        } else {
            Logger.log("Agent: The is no installation listener. Sending alarm.");
            scheduleNextAlarm(this, getApplication(), !AppSettings.isCoreInstalled(getApplication()));
            stopIfDone();
        }
    }

    /**
     * Remembers the finished download and reports status 0 for it to the listener.
     */
    @Override
    public final void onDownloadFinished() {
        Logger.log("Agent: Download finished.");

        if (installListener != null && pendingInstalls.size() > 0) {
            currentDownloadId = (String) pendingInstalls.get(0);
            installListener.onStatus((String) pendingInstalls.get(0), 0);
        }
    }

    @Override
    public final void onDownloadStarted() {
        Logger.log("Agent: Download started.");
    }

    @Override
    public final void onInstallQueued() {
    }

    /**
     * Called when storage runs out for the head of the queue, which must not be empty. A
     * user_confirmed command, or an entry with no command, gets the ongoing NO_MEMORY notification
     * listing the queue. Other push commands send NO_MEMORY straight to the service with RESPONSE
     * set, so the command chain continues.
     */
    @Override
    public final void onNoMemory() {
        String currApp = (String) pendingInstalls.get(0);

        Cursor c = commandQueue.getByEntry(currApp);

        if (c.moveToFirst()) {
            String userExperience = c.getString(c.getColumnIndex("uExpType"));
            c.close();

            if ("user_confirmed".equals(userExperience)) {
                Logger.log("Agent: Not enough space to install application (#" + currApp + "). Displaying notification.");

                Intent i = new Intent("com.ixvoza.vodafone360updates.intent.action.NO_MEMORY");
                i.putStringArrayListExtra("com.ixvoza.vodafone360updates.intent.extra.notification.IDS",
                        pendingInstalls);
                showNotification(2, i);
            } else {
                Logger.log("Agent: Not enough space to install application (#" + currApp
                        + "). Proceed with command chain.");

                Intent i = new Intent("com.ixvoza.vodafone360updates.intent.action.NO_MEMORY");
                i.putStringArrayListExtra("com.ixvoza.vodafone360updates.intent.extra.notification.IDS",
                        pendingInstalls);
                i.putExtra("com.ixvoza.vodafone360updates.intent.extra.notification.RESPONSE", true);
                startService(i);
            }
        } else {
            Logger.log("Agent: Not enough space to install application (#" + currApp + "). Displaying notification.");

            Intent i = new Intent("com.ixvoza.vodafone360updates.intent.action.NO_MEMORY");
            i.putStringArrayListExtra("com.ixvoza.vodafone360updates.intent.extra.notification.IDS",
                    pendingInstalls);
            showNotification(2, i);
        }
    }

    /**
     * Handled the same way as onLowBattery.
     */
    @Override
    public final void onNoNetworkAbort() {
        Logger.log("Agent: No network available. Aborting installation.");

        if (installListener != null) {
            Logger.log("Agent: Sending information to the installation listener.");
            if (pendingInstalls.size() > 0) {
                installListener.onStatus((String) pendingInstalls.get(0), 2);
                pendingInstalls.remove(0);

                if (currentDownloadId != null) {
                    currentDownloadId = null;
                }
            }

            installNext(false);
            clearCompletedWizardFlags();
        } else {
            Logger.log("Agent: The is no installation listener. Sending alarm.");
            scheduleNextAlarm(this, getApplication(), !AppSettings.isCoreInstalled(getApplication()));
            stopIfDone();
        }
    }

    @Override
    public final void onInstallPaused() {
    }

    /**
     * Handled the same way as onLowBattery.
     */
    @Override
    public final void onRoamingAborted() {
        Logger.log("Agent: Roaming is active and blocked. Aborting installation.");

        if (installListener != null) {
            Logger.log("Agent: Sending information to the installation listener.");
            if (pendingInstalls.size() > 0) {
                installListener.onStatus((String) pendingInstalls.get(0), 2);
                pendingInstalls.remove(0);

                if (currentDownloadId != null) {
                    currentDownloadId = null;
                }
            }

            installNext(false);
            clearCompletedWizardFlags();
        } else {
            Logger.log("Agent: The is no installation listener. Sending alarm.");
            scheduleNextAlarm(this, getApplication(), !AppSettings.isCoreInstalled(getApplication()));
            stopIfDone();
        }
    }

    @Override
    public final void onInstallResumed() {
    }

    /**
     * Every bind reinitialises the controllers before returning the binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("Agent: Binding with intent => " + intent.toString());
        if (pendingInstalls == null) {
            pendingInstalls = new ArrayList<>();
        }
        if (closingServices == null) {
            closingServices = new ArrayList<>();
        }
        initControllers();
        return binder;
    }

    /**
     * The lists are created here so callbacks can read pendingInstalls before any install has
     * started.
     */
    @Override
    public void onCreate() {
        Logger.log("Agent: Created a new instance => " + this);
        if (pendingInstalls == null) {
            pendingInstalls = new ArrayList<>();
        }
        if (closingServices == null) {
            closingServices = new ArrayList<>();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("Agent: Shutting down instance => " + this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.log("Agent: Called onStart(). Startid: " + startId + ", intent: " + intent);
        if (intent == null) {
            Logger.log("Agent: handleCommand intent is null");
        } else if (intent.getAction() == null) {
            Logger.log("Agent: handleCommand intent action is null");
        } else {
            handleCommand(intent);
        }
    }

    /**
     * START_REDELIVER_INTENT makes the system redeliver the last intent if the process is killed
     * before the service stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("Agent: Called onStartCommand(). Flags: " + flags + ", startId: " + startId + ", intent: " + intent);
        if (intent == null) {
            Logger.log("Agent: handleCommand intent is null");
        } else if (intent.getAction() == null) {
            Logger.log("Agent: handleCommand intent action is null");
        } else {
            handleCommand(intent);
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Returning true makes the system call onRebind, rather than onBind, for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        return true;
    }

    public final void clearInstallationListener() {
        installationListener = null;
    }

    @Override
    public final void onListenerIdle() {
        if (installationListener != null) {
            Localized localized = installationListener;
        }
    }

    @Override
    public final void onNotifyListener() {
        if (installationListener != null) {
            installationListener.refresh();
        }
    }

    @Override
    public final void onStateRequest() {
        StateListener listener = this.stateListener;
    }

    /**
     * Checks whether a worker thread is running.
     */
    public final boolean hasWizardListener() {
        return workerThread != null;
    }

    /**
     * Synchronized, so two connectivity events cannot both start the worker or both post the
     * notification. Two delays are handled. A wizard delayed by network starts the worker thread
     * with an AgentListenerImpl once a network is available. A wizard delayed by roaming posts the
     * wizard notification once roaming ends.
     */
    protected final synchronized void handleConnectivityEvent() {
        if (AppSettings.isDelayedByNetwork(getApplication()) && !AppSettings.isSetupWizardViewed(getApplication())
                && AppSettings.getSetupWizardStatus(getApplication()) == 0) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isAvailable()) {
                    AppSettings.setDelayedByNetwork(getApplication(), false);
                    Logger.log("Agent: We have network available. Sending Setup Wizard notification.");
                    if (workerThread == null) {
                        workerThread = new WorkerThread(this, "Agent");
                        installListener = new AgentListenerImpl(this);
                        workerThread.start();
                    }
                } else {
                    Logger.log("Agent: isDelayed(" + AppSettings.isDelayedByNetwork(getApplication()) + ") isActive("
                            + activeNetworkInfo.isAvailable() + ").");
                }
            } else {
                Logger.log("Agent: NetworkInfo is null.");
            }
        } else if (AppSettings.isDelayedByRoaming(getApplication())
                && !AppSettings.isSetupWizardViewed(getApplication())) {
            if (!NetworkUtils.isRoaming((Context) getApplication())) {
                AppSettings.setDelayedByRoaming(getApplication(), false);
                Logger.log("Agent: No longer roaming. Sending Setup Wizard notification.");

                Intent intent = new Intent(this, SummaryActivity.class);
                intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICTION", true);
                intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_ROAMING", true);
                showNotification(4, intent);

                AnalyticsEvent event = Analytics.setupWizardNotificationEvent();
                Analytics.put(event, "type", "delayedByRoaming ");
                Analytics.send(event);

                // showNotification with type 4 has just stored wizardnotificationsent as true;
                // these lines set it, and the finished flag, back to false.
                AppSettings.putBoolean(getApplication(), "wizardnotificationsent", false);
                AppSettings.setWizardFinished(getApplication(), false);
            } else {
                Logger.log("Agent: isDelayed(" + AppSettings.isDelayedByRoaming(getApplication()) + ") isRoaming(true).");
            }
        } else {
            Logger.log("Agent: Doing nothing for the connectivity event.");
        }
    }
}
