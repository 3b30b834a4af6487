/*
 * Runs the app's background sync and package tracking on intents routed by onHandleIntent. A sync
 * request passes requestSync, then validateSubscriber, then
 * NetworkUtils.validateNetworkConnection, whose result comes back through onNetworkState. Only
 * network state 1 reaches performSync, which syncs home data, refreshes dynamic items, posts
 * SyncDataEvents and starts follow-up checks. Alarms are scheduled with the SERVICE-action intent
 * from createServiceIntent, which onHandleIntent routes to handleAlarmIntent. Package broadcasts
 * end in onPackageChanged, which refreshes catalogue items and notifies InstallerListeners
 * registered through the SyncBinder. Removals are delayed on a shared scheduler so a quick re-add
 * can cancel them.
 */
package com.ixvoza.vodafone360updates.agent;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.urbanairship.ay;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.home.Home;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;
import com.ixvoza.vodafone360updates.communication.socontroller.CommunicationError;
import com.ixvoza.vodafone360updates.communication.socontroller.CommunicationException;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.events.SyncDataEvent;
import com.ixvoza.vodafone360updates.imagesync.HomeSyncManager;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.reporting.entities.user.conversation.ConversationLabel;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.DailyEventHelper;
import com.ixvoza.vodafone360updates.utils.DeviceInformation;
import com.ixvoza.vodafone360updates.utils.DigestTools;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.UrbanAirshipHelper;
import com.ixvoza.vodafone360updates.utils.connectivity.NetworkStateListener;
import com.ixvoza.vodafone360updates.utils.helpers.TermsAndConditionsHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SyncService extends AbstractIntentService implements NetworkStateListener {

    /**
     * Static, so every instance shares one scheduler thread; it runs only the delayed
     * PackageRemovalTasks, off the thread that handles intents.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * The same value goes to scheduleService, isServiceScheduled and cancelService; changing it
     * for one call only would make the check or cancel use a different value from the schedule.
     */
    private final int syncMode = 1;
    private final IBinder binder;
    /**
     * Maps a bare package name to its pending removal Future. A null value means nothing is
     * pending, either after a cancel in the PACKAGE_ADDED branch or after PackageRemovalTask has
     * run.
     */
    Map<String, Future> scheduledRemovals;
    /**
     * Filled through addInstallerListener and called in registration order by onPackageChanged.
     */
    private List<InstallerListener> installerListeners = new ArrayList<>();
    private HugoApplication app;
    /**
     * Set by requestSync and read by onNetworkState and performSync to stamp every SyncDataEvent;
     * lastSyncTrigger also decides whether a sync counts as AUTO.
     */
    private SyncTrigger lastSyncTrigger;
    private long lastSyncTime;
    /**
     * Guards doWork so the application reference is assigned only once per service instance.
     */
    private boolean initialized;

    public SyncService() {
        super("SyncService");
        scheduledRemovals = new HashMap<>();
        binder = new SyncBinder(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // app must already be assigned by doWork at this point, since every case below
        // dereferences it.
        super.onHandleIntent(intent);
        if (intent != null) {
            logMessage("called handleCommand() action: " + intent.getAction());

            // Strips the scheme from the data URI, e.g. package:com.example.app becomes
            // com.example.app; an intent without data yields an empty string.
            final String packageName = (intent.getDataString() != null) ? intent.getDataString().replaceFirst("package:", "") : "";
            // Each action is gated by the application's feature switch; a disabled action is only
            // logged and dropped.
            if (!app.isFeatureEnabled(intent.getAction())) {
                logMessage("Not allowed to sync.");
            } else {
                switch (intent.getAction()) {
                    // Full start: records the first boot if not yet stored, sends the heartbeat
                    // and installed-app data through the IfNeeded helpers, then runs a USER sync.
                    case "com.ixvoza.startone.action.sync":
                        setupFirstBoot();
                        DailyEventHelper.sendHeartbeatIfNeeded(app);
                        DailyEventHelper.sendInstalledAppDataIfNeeded(app);
                        requestSync(SyncTrigger.USER);
                        break;

                    // Manual sync skips first-boot setup and the daily reports and only requests a
                    // USER sync.
                    case "com.ixvoza.startone.action.manual.sync":
                        requestSync(SyncTrigger.USER);
                        break;

                    // The Future is keyed by the bare package name and overwrites any earlier
                    // entry for it. 4500 ms is the window in which a PACKAGE_ADDED for the same
                    // name can still find it.
                    case Intent.ACTION_PACKAGE_REMOVED:
                        logMessage("Package intent: " + intent);
                        // Removal is handled with a delay, so that a following PACKAGE_ADDED can cancel it.
                        scheduledRemovals.put(packageName, scheduler.schedule(
                                new PackageRemovalTask(this, intent, packageName), 4500L, TimeUnit.MILLISECONDS));
                        break;

                    case Intent.ACTION_PACKAGE_ADDED:
                        // A non-null entry means a removal is still pending; the add only cancels
                        // it and stops, so a remove followed by an add within 4.5 s is processed
                        // as neither. With no entry (never removed, or removal already run and
                        // cleared by PackageRemovalTask), control falls through to the REPLACED
                        // branch.
                        if (scheduledRemovals.get(packageName) != null) {
                            if (scheduledRemovals.get(packageName).isCancelled() ||
                                    scheduledRemovals.get(packageName).isDone() ||
                                    scheduledRemovals.get(packageName).cancel(true)) {
                                scheduledRemovals.put(packageName, null);
                            }
                            break;
                        }
                        // fall through

                    case Intent.ACTION_PACKAGE_REPLACED:
                        // Reached for REPLACED, and for ADDED when no removal was pending; both
                        // use the same package handling with their own action.
                        logMessage("Package intent: " + intent);
                        onPackageChanged(intent);
                        break;

                    // Action set by createServiceIntent, so the scheduled alarm intents arrive
                    // here.
                    case "com.ixvoza.vodafone360updates.intent.action.SERVICE":
                        handleAlarmIntent(intent);
                        break;

                    case "com.smartnetwork.action.CONNECTIVITY_CHANGED":
                        handleConnectivityChange(intent);
                        break;

                    // Cancels the scheduled sync alarm; the incoming intent's contents are not
                    // used.
                    case "com.ixvoza.startone.alarm.cancel":
                        cancelAlarms(intent);
                        break;

                    default:
                        logMessage("Received intent: " + intent);
                }
            }
        }
    }

    /**
     * Decides whether a connectivity change starts an AUTO sync. The starting answer is the flag
     * onNetworkState stores: true after an AUTO sync failed in its error branch, false after a
     * sync under state 1. If no alarm is scheduled, it is re-created and an overdue last success
     * also forces a sync. When not allowed, only the notification and reminder checks run, and
     * only if notifications may be shown.
     */
    private void handleConnectivityChange(Intent intent) {
        String connectionType = intent.getStringExtra("com.ixvoza.vodafone360updates.intent.extra.TYPE_OF_CONNECTION");
        logMessage("SmartConnectivity change received: " + connectionType);
        boolean canExecute = AppSettings.getBoolean(app, "setting.syncservice.allownetworkchange");
        Intent serviceIntent = createServiceIntent();
        if (!isServiceScheduled(serviceIntent, syncMode)) {
            scheduleNextAlarm(true);
            // This local shadows the field: it is the time performSync stored after a successful
            // AUTO sync, not the time of the last request.
            long lastSyncTime = AppSettings.getLastSuccessfulTimestamp(app);
            // Example: with a 60-minute interval and a last success 90 minutes ago, now is past
            // last + 60 min, so the sync is forced; a stored 0 never forces it.
            if (0 != lastSyncTime && new Date().after(new Date(lastSyncTime + getCheckIntervalMillis()))) {
                logMessage("Automatic synchronization previous alarm outdated. Execute automatic synchronization.");
                canExecute = true;
            }
        }
        logMessage("Check if we can proceed after a network change...");
        if (!canExecute) {
            logMessage("Not allowed to proceed. Do not start sync.");
            logMessage("There are catalog items to notify and we're in a white hour.");
            if (app.canShowNotifications()) {
                ServiceStarter.startNotificationsCheck(app);
                ServiceStarter.startTcReminderCheck(app);
            } else {
                logMessage("Cannot show notifications or reminder.");
            }
        } else {
            logMessage("Allowed to proceed! Request a server update.");
            requestSync(SyncTrigger.AUTO);
        }
    }

    /**
     * True while the stored first-boot timestamp is 0; setupFirstBoot replaces it with the current
     * time, after which this returns false.
     */
    public static boolean isFirstBoot(Context context) {
        return 0 == AppSettings.getLong(context, "setting.controller.firstboottimestamp");
    }

    /**
     * Only while the stored timestamp is 0 does this write it, set the after-installation
     * conversation label and schedule the first alarm; later calls only log.
     */
    private void setupFirstBoot() {
        logMessage("Setup first boot...");
        long firstBootTimestamp = AppSettings.getLong(app, "setting.controller.firstboottimestamp");
        logMessage("First boot timestamp: " + firstBootTimestamp);
        if (firstBootTimestamp == 0) {
            logMessage("This is a first boot.");
            AppSettings.setLong(app, "setting.controller.firstboottimestamp", System.currentTimeMillis());
            SmapiController.getInstance().setConversationListener(app, ConversationLabel.LABEL_OPEN_AFTER_INSTALLATION);
            handleBootEvent();
        } else {
            logMessage("This is not a first boot.");
        }
    }

    private void handleBootEvent() {
        logMessage("Handling boot event.");
        scheduleNextAlarm(false);
    }

    /**
     * Computes the next alarm on the elapsedRealtime clock as now plus the check interval. With
     * checkLastAlarm, a last success L still within one interval of now adds the time passed since
     * L. Example: interval 60 min and L 20 min ago: L + 60 is still ahead, so the alarm lands 60 +
     * 20 = 80 min from now; with L 90 min ago, or L = 0, it stays at 60 min.
     */
    private void scheduleNextAlarm(boolean checkLastAlarm) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long nextAlarmTimestamp = elapsedRealtime + getCheckIntervalMillis();
        if (checkLastAlarm) {
            long lastSync = AppSettings.getLastSuccessfulTimestamp(app);
            logMessage("Consider last synchronization: " + lastSync);
            if (lastSync != 0 && new Date().before(new Date(nextAlarmTimestamp - elapsedRealtime + lastSync))) {
                nextAlarmTimestamp += System.currentTimeMillis() - lastSync;
            }
        }
        // The log turns the offset into minutes and into a wall-clock time by adding it to
        // currentTimeMillis, since nextAlarmTimestamp itself is on the elapsed-realtime clock.
        logMessage("Next alarm will be in " + ((nextAlarmTimestamp - elapsedRealtime) / 60 / 1000) + " min. " +
                "Expected to be at " + new Date(nextAlarmTimestamp - elapsedRealtime + System.currentTimeMillis()));
        scheduleService(createServiceIntent(), nextAlarmTimestamp, syncMode);
    }

    /**
     * Every schedule, check and cancel call in this class builds its intent here, so target class
     * and action are the same across them.
     */
    private Intent createServiceIntent() {
        Intent intent = new Intent(app, SyncService.class);
        intent.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
        return intent;
    }

    /**
     * The remote setting holds minutes, e.g. 60 becomes 60 * 60 * 1000 = 3,600,000 ms.
     */
    private long getCheckIntervalMillis() {
        return RemoteSettings2.getRemoteInt(app, "setting.checkupdates") * 60 * 1000;
    }

    /**
     * Boot alarms (BOOT extra true) run first-boot setup or just reschedule, and both paths set an
     * alarm. Regular alarms reschedule, send the daily reports when due and start the reminder
     * check. Every path ends with an AUTO sync.
     */
    private void handleAlarmIntent(Intent intent) {
        boolean isBoot = intent.getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.BOOT", false);
        if (isBoot) {
            if (isFirstBoot(app)) {
                setupFirstBoot();
            } else {
                handleBootEvent();
            }
        } else {
            // The next alarm is set before the sync request, so it is set even when requestSync
            // ignores the request.
            scheduleNextAlarm(false);
            DailyEventHelper.sendHeartbeatIfNeeded(app);
            DailyEventHelper.sendInstalledAppDataIfNeeded(app);
            if (app.canShowNotifications()) {
                ServiceStarter.startTcReminderCheck(app);
            } else {
                logMessage("Cannot show TCReminder notification.");
            }
        }
        logMessage("Sync from Alarm...");
        requestSync(SyncTrigger.AUTO);
    }

    private void cancelAlarms(Intent intent) {
        logMessage("Canceling alarms.");
        cancelService(createServiceIntent(), syncMode);
    }

    /**
     * Takes the application object on the first call; later calls do nothing.
     */
    @Override
    protected void doWork() {
        if (!initialized) {
            initialized = true;

            logMessage("Initializing...");
            this.app = (HugoApplication) getApplication();
            logMessage("Sync service initialized!");
        }
    }

    @Override
    protected String getServiceName() {
        return "SyncService";
    }

    /**
     * requestSync passes this service to validateNetworkConnection, and the network check it
     * starts reports here. A sync already marked running drops the call; otherwise the sync is
     * marked started before branching. Only state 1 syncs, and it clears the
     * allow-on-network-change flag. States 3, 4 and all others post an error SyncDataEvent stamped
     * with the last trigger and request time.
     */
    @Override
    public void onNetworkState(int state) {
        if (app.isSyncRunning()) {
            logMessage("ignoring on network state.");
        } else {
            app.onSyncStarted();

            logMessage("network state: " + state);
            switch (state) {
                case 1:
                    AppSettings.setBoolean(app, "setting.syncservice.allownetworkchange", false);
                    performSync();
                    break;

                // roaming state:
                case 3: {
                    logMessage("roaming is blocked");

                    SyncDataEvent event = new SyncDataEvent(CommunicationError.ROAMING_ERROR,
                            lastSyncTrigger, lastSyncTime);
                    app.onSyncEvent(event);
                    break;
                }

                case 4: {
                    logMessage("no SIM card detected");
                    SyncDataEvent event = new SyncDataEvent(CommunicationError.SIMCARD_ERROR, lastSyncTrigger,
                            lastSyncTime);
                    app.onSyncEvent(event);
                    break;
                }
                // network error or no network:
                default: {
                    logMessage("network error or Internet not available");
                    // Only an AUTO trigger sets the flag, so handleConnectivityChange retries on
                    // the next connectivity change; a failed USER sync leaves the flag as it was.
                    if (lastSyncTrigger == SyncTrigger.AUTO) {
                        logMessage("This was an automatic update. Next time there is network, allow the request to pass.");
                        AppSettings.setBoolean(app, "setting.syncservice.allownetworkchange", true);
                    }
                    SyncDataEvent event = new SyncDataEvent(CommunicationError.NETWORK_ERROR,
                            lastSyncTrigger, lastSyncTime);
                    app.onSyncEvent(event);
                    break;
                }
            }
        }
    }

    /**
     * Ignored while a sync is running. Otherwise the subscriber check runs first, since it may
     * clear all client data. Trigger and time are stored before the network check because
     * onNetworkState and performSync read them. Push tags are set up once
     * validateNetworkConnection returns.
     */
    public void requestSync(SyncTrigger trigger) {
        logMessage("Requesting data sync... " + trigger);

        if (app.isSyncRunning()) {
            logMessage("Ignoring request sync data");
        } else {
            validateSubscriber();

            this.lastSyncTrigger = trigger;
            lastSyncTime = System.currentTimeMillis();

            NetworkUtils.validateNetworkConnection(app, this);
            setupUaTags();
        }
    }

    /**
     * Pushes the registry's current group tags to the push helper on every accepted sync request.
     */
    private void setupUaTags() {
        logMessage("Setup UA tags.");
        GroupTags groupTags = app.getClientRegistry().getAllGroupTags();
        UrbanAirshipHelper.getInstance().setupTags(groupTags);
    }

    /**
     * Runs one sync pass. Login starts when ServiceStarter.canSync allows, then home data is
     * synced. A CommunicationException is kept as serverError rather than ending the method, so
     * both events, the follow-up checks and onSyncFinished still run.
     */
    private void performSync() {
        final HomeSyncManager catalogManager = app.getClientRegistry();
        CommunicationError serverError = null;

        Home home = null;
        boolean homeIsModified = false;
        // Terms acceptance and the push settings are read before the sync, so the check afterwards
        // can see whether the sync changed the remote values; acceptance given during the sync is
        // not seen.
        boolean isTermsAndConditionsAccepted = AppSettings.isTermsAndConditionsAccepted(getApplicationContext());
        String oldAppKey = RemoteSettings2.getRemoteString(getApplicationContext(), "urbanAirshipAppKey");
        String oldAppSecret = RemoteSettings2.getRemoteString(getApplicationContext(), "urbanAirshipAppSecret");
        String oldGcmSenderID = RemoteSettings2.getRemoteString(getApplicationContext(), "gcmSenderId");
        try {
            boolean isAutoSync = (lastSyncTrigger == SyncTrigger.AUTO);

            if (ServiceStarter.canSync(app, isAutoSync)) {
                logMessage("Launching implicit login action from Sync.");
                ServiceStarter.startLoginService(app, "com.ixvoza.startone.implicit_login");
            } else {
                logMessage("Not allowed to launch login service.");
            }

            home = catalogManager.syncHome(isAutoSync, lastSyncTime);
            homeIsModified = (null != home && home.isModified());
        } catch (CommunicationException e) {
            logError("Error retrieving home data", e);
            serverError = e.getError();
        }

        // The first event reports the home sync alone, with the two extra flags; the second, after
        // the dynamic-item refresh, reports home and dynamic-item changes together.
        SyncDataEvent event = new SyncDataEvent(serverError, lastSyncTrigger, homeIsModified,
                lastSyncTime, true, false);
        app.onSyncEvent(event);

        logMessage("refresh dynamic items...");
        boolean dynamicItemsUpdated = catalogManager.refreshDynamicItems();
        // Example: home unchanged but dynamic items updated gives homeIsModified true in the
        // second event.
        homeIsModified = homeIsModified || dynamicItemsUpdated;

        event = new SyncDataEvent(serverError, lastSyncTrigger, homeIsModified, lastSyncTime);
        app.onSyncEvent(event);

        // Only a successful second event leads to the push-settings reload check, the last-success
        // timestamp and auto-update setup.
        if (event.isSuccess()) {
            if (isTermsAndConditionsAccepted) {
                String remoteAppKey = RemoteSettings2.getRemoteString(getApplicationContext(), "urbanAirshipAppKey");
                String remoteSecretKey = RemoteSettings2.getRemoteString(getApplicationContext(), "urbanAirshipAppSecret");
                String remoteGcmSenderID = RemoteSettings2.getRemoteString(getApplicationContext(), "gcmSenderId");

                // && binds tighter than ||, so settings reload when any of the three remote values
                // changed, or when ay.j() and ay.k() both return false.
                if (!remoteAppKey.equals(oldAppKey) || !remoteSecretKey.equals(oldAppSecret) || !remoteGcmSenderID.equals(oldGcmSenderID) ||
                        !ay.j() && !ay.k()) {
                    UrbanAirshipHelper.getInstance().reloadSettings();
                }
            }

            // Only AUTO syncs store the success time, which feeds the overdue check in
            // handleConnectivityChange and the offset in scheduleNextAlarm.
            if (lastSyncTrigger == SyncTrigger.AUTO) {
                AppSettings.setLastSuccessfulTimestamp(app, System.currentTimeMillis());
                setupAutoUpdate();
            }
        }

        if (app.canShowNotifications()) {
            ServiceStarter.startNotificationsCheck(app);
            ServiceStarter.startTcReminderCheck(app);
        } else {
            logMessage("Cannot show notifications.");
        }
        app.refreshBadges();
        ServiceStarter.startJobs(app);

        // Reached on every pass that does not throw, so onSyncFinished is called whether or not
        // the sync succeeded.
        app.getSyncCoordinator().onSyncFinished(app);
    }

    private void setupAutoUpdate() {
        AutoUpdateManager.getInstance().registerInstallerListener(app, null);
    }

    /**
     * Handles one package broadcast. A blank package name stops here, and the
     * com.google.android.gms package also updates the reported presence. When Helper.isSmhsBuild()
     * is true and the package is this app's own, only its flags are reset. Any other package
     * clears its cached value and refreshes its catalogue items; when items exist, listeners are
     * notified and the install result may be reported. Its push tag is updated either way.
     */
    final void onPackageChanged(Intent intent) {

        String action = intent.getAction();
        String packageName = intent.getDataString().replaceFirst("package:", "");

        if (packageName == null || packageName.trim().isEmpty()) {
            logMessage("invalid package name: " + packageName);
            return;
        }

        logMessage("onPackageUpdate: " + packageName + " action: " + action);

        if (packageName.equals("com.google.android.gms")) {
            logMessage("Update google play services version");
            SmapiController.getInstance().updateGmsPresence();
        }

        // For the own package a REPLACE also accepts the terms if needed, resets home links and
        // marks the welcome shown. For any action the first notification is marked skipped, sleep
        // mode is turned off and the application is told about a fixed package name with a null
        // action.
        if (Helper.isSmhsBuild() && packageName.equals(getPackageName())) {
            if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                if (!AppSettings.isTermsAndConditionsAccepted(getApplicationContext())) {
                    TermsAndConditionsHelper.acceptTerms(getApplicationContext(), true);
                }
                app.getClientRegistry().resetHomeLinks();
                AppSettings.setWelcomeNotificationShown(getApplicationContext());
            }

            logMessage("mark first notification skipped after an upgrade!");
            AppSettings.setBoolean(this, "setting.first_notification_skipped", true);

            AppSettings.setBoolean(this, "setting.snow.sleep_mode_enabled", false);
            logMessage("mark sleep mode as false after an upgrade!");
            app.onPackageChanged("com.ixvoza.vodafone360updates", null);

        } else {
            // Only these two package names are forwarded to the application together with their
            // action.
            if ("com.ixvoza.smhs".equals(packageName) || "com.ixvoza.vodafone360updates".equals(packageName)) {
                app.onPackageChanged(packageName, action);
            }

            app.removeCachedValue(packageName);
            List<ApplicationCatalogueItem> items = app.getClientRegistry().refreshPackageItems(packageName);

            if (null != items && !items.isEmpty()) {
                // This local shadows the app field until the block ends, so this.app is used below
                // for the application; the app on the push-tag line after the block is the field
                // again.
                ApplicationCatalogueItem app = items.get(0);
                logMessage("updating app status! name: " + app.getName() + " pkg: " + packageName + " status: " + app.getAppStatus());

                // REMOVED maps to UNINSTALL_FINISHED; ADDED and REPLACED both map to
                // INSTALL_FINISHED, and isUpdate tells REPLACED apart.
                InstallerListener.InstallationStatus status = (action.equals(Intent.ACTION_PACKAGE_REMOVED)) ? InstallerListener.InstallationStatus.UNINSTALL_FINISHED : InstallerListener.InstallationStatus.INSTALL_FINISHED;
                InstallationInfo info = new InstallationInfo(packageName);
                info.id = app.getName();
                info.isUninstall = Intent.ACTION_PACKAGE_REMOVED.equals(action);
                info.itemUid = app.getApplicationIdString();
                info.isUpdate = Intent.ACTION_PACKAGE_REPLACED.equals(action);

                for (InstallerListener listener : installerListeners) {
                    listener.onStatusUpdate(info, status);
                }

                AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();
                // The external install report, and for updates the error-count reset, happen only
                // when handleInstallResult returns false and sleep mode is off.
                if (!autoUpdateManager.handleInstallResult(this.app, packageName, 9000)
                        && !AppSettings.getBoolean(this, "setting.snow.sleep_mode_enabled")) {

                    info.triggerType = "external";
                    SmapiController.getInstance().sendAppInstallResult(info, InstallerListener.InstallationError.NONE);

                    if (info.isUpdate) {
                        DatabaseHelper.getInstance(this.app).getCatalogItemTableController().setErrorCount(app, 0);
                    }
                }

                if (info.isUninstall) {
                    autoUpdateManager.getInstallationInfo(this.app, packageName);
                }

            }

            // Runs for every package in this branch, even one without catalogue items; the flag
            // tells the helper whether the package was removed.
            UrbanAirshipHelper.getInstance().updatePackageTag(app, packageName, Intent.ACTION_PACKAGE_REMOVED.equals(action));
        }
    }

    /**
     * Returns the single SyncBinder built in the constructor, whose getService gives bound clients
     * this instance, e.g. to register InstallerListeners.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Duplicates are ignored, so a listener is called at most once per package change.
     */
    public void addInstallerListener(InstallerListener listener) {
        if (!installerListeners.contains(listener)) {
            installerListeners.add(listener);
        }
    }

    /**
     * Removes the first equal listener; an unregistered one leaves the list unchanged.
     */
    public void removeInstallerListener(InstallerListener listener) {
        installerListeners.remove(listener);
    }

    /**
     * Detects a subscriber change by comparing the MD5 of the device key with the stored hash;
     * without a ready SIM nothing is compared or stored. A differing hash clears all client data
     * unless the stored hash is empty, which is treated as a first run. Either way the new hash is
     * stored, so each change clears the data once.
     */
    private void validateSubscriber() {
        logMessage("Validating subscriber...");

        if (!NetworkUtils.isSimAvailable(app)) {
            logMessage("SIM card is not ready. Do nothing.");
            return;
        }

        DeviceInformation deviceInfo = new DeviceInformation(app);
        String storedHash = AppSettings.getClientHash(app);
        String currentHash = DigestTools.md5(deviceInfo.getDeviceKey());

        logMessage("Current hash: " + currentHash + " Stored hash: " + storedHash);
        if (!storedHash.equals(currentHash)) {
            if (TextUtils.isEmpty(storedHash)) {
                logMessage("Stored hash doesn't exist. This is the first run. Do not delete data.");
            } else {
                logMessage("Subscriber doesn't matches! Reset data after a SIM-card change...");
                app.getClientRegistry().clearAllData(true);
            }
            AppSettings.setClientHash(app.getApplicationContext(), currentHash);
        } else {
            logMessage("Hash is the same. Do nothing.");
        }
    }

}
