/*
 * Runs as an intent service that reacts to a small set of actions: a periodic check that turns
 * catalogue content into system notifications, and several actions that drive the
 * terms-and-conditions reminder. The reminder state lives in AppSettings as an index into the
 * remotely configured list of day delays, the timestamp at which the current step started, and the
 * timestamp last shown. showTcReminder reads that state, rescheduleTcReminder advances it and
 * cancelTcReminder pushes the index past the end. The content check first deals with self update
 * and the welcome notification. It then splits valid catalogue items into applications and other
 * items, builds one notification per group, reports shown events and marks every item notified.
 */
package com.ixvoza.vodafone360updates.agent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.ixvoza.lib.sec.connectivity.Clock;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CampaignCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemTableController;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.NotificationUtils;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ixvoza.vodafone360updates.utils.helpers.LocalizedStringCatalog.translate;
import static com.ixvoza.vodafone360updates.utils.helpers.LocalizedStringCatalog.translateAppName;
import static com.ixvoza.vodafone360updates.utils.helpers.LocalizedStringCatalog.translateCounterAndTotal;
import static com.ixvoza.vodafone360updates.utils.helpers.LocalizedStringCatalog.translateDashboardTitle;

public class NotificationService extends AbstractIntentService {

    /**
     * Assigned only in doWork, and every handler below reads it, so doWork must have run before
     * any action is dispatched to them.
     */
    private HugoApplication application;
    /**
     * Guards the one-time setup in doWork; it is an instance field, so a new service instance
     * repeats the setup.
     */
    private boolean initialized;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected String getServiceName() {
        return "NotificationService";
    }

    /**
     * Captures the application context on the first call and does nothing afterwards.
     */
    @Override
    protected void doWork() {
        if (!initialized) {
            initialized = true;
            logMessage("Initializing...");
            // The cast requires the app's Application class to be HugoApplication.
            application = (HugoApplication) getApplicationContext();
            logMessage("Notification Service initialized!");
        }
    }

    /**
     * Dispatches on the intent action after the base class has handled the intent; any action not
     * listed falls through the switch and does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        if (intent != null) {
            logMessage("Called onHandleIntent for action: " + intent.getAction());
            switch (intent.getAction()) {
                case "com.ixvoza.startone.action.notifications_check":
                    checkNotifications(intent);
                    break;
                case "com.ixvoza.startone.action.tc_reminder.check":
                    showTcReminder(application);
                    break;
                // Dismiss and later both advance the reminder to its next step and report an event
                // carrying the notification text from the extra.
                case "com.ixvoza.startone.action.tc_reminder.dismiss":
                case "com.ixvoza.startone.action.tc_reminder.later":
                    rescheduleTcReminder(application, true,
                            intent.getStringExtra("com.ixvoza.startone.extra.notification_text"));
                    break;
                // Advances the reminder without reporting any event.
                case "com.ixvoza.startone.action.tc_reminder.later.no.event":
                    rescheduleTcReminder(application, false, null);
                    break;
                // Ends the reminder series and reports it with the notification text.
                case "com.ixvoza.startone.action.tc_reminder.finish":
                    cancelTcReminder(application, true,
                            intent.getStringExtra("com.ixvoza.startone.extra.notification_text"));
                    break;
                // Ends the reminder series without reporting.
                case "com.ixvoza.startone.action.cancel.tc_reminder":
                    cancelTcReminder(application, false, null);
                    break;
                case "com.ixvoza.startone.action.cancel.welcome_dismiss":
                    reportWelcomeDismiss(intent);
                    break;
            }
        }
    }

    /**
     * Ends the reminder series. Writing the list length as the current index makes
     * isTcReminderExhausted return true and makes rescheduleTcReminder return early from then on.
     * When no list is configured, nothing is stored and only the notification is removed.
     */
    private void cancelTcReminder(Context context, boolean reportRemindLater, String text) {
        logMessage("TCReminder: Cancelling reminder. Send element touch for last reminder? " + reportRemindLater);

        // The stored timestamp records when the series ended; the index is one past the last valid
        // position, e.g. 3 for a list of three delays.
        final int[] listOfNotifications = RemoteSettings2.getTcNotAcceptedReminders(context);
        if (listOfNotifications != null) {
            AppSettings.setLong(application, "setting.tc.reminder.notification.current.timestamp",
                    Calendar.getInstance().getTimeInMillis());
            AppSettings.setInt(context, "setting.tc.reminder.notification.current.index", listOfNotifications.length);
        }
        // 14 is the T&C reminder notification id
        NotificationUtils.cancelNotification(context, 14);
        //just cancel TC reminder do not schedule more
        if (reportRemindLater) {
            // This not-accepted event is sent by the user-driven finish action, or by the last
            // step reached from rescheduleTcReminder with reporting on.
            SmapiController.getInstance().sendNotificationNotAccepted(text);
        }
    }

    /**
     * Moves the reminder to its next step after the user dismissed it or chose later. Each step
     * stores the current time as its new start, so the next delay counts from this moment. Example
     * with delays {1, 3, 7}: index 0 becomes 1, index 1 becomes 2, and index 2 is the last, so it
     * hands over to cancelTcReminder, which stores 3.
     */
    private void rescheduleTcReminder(Context context, boolean reportRemindLater, String text) {
        final int lastReminderIdx = AppSettings.getIntOrDefault(application, "setting.tc.reminder.notification.current.index", -1);
        final int[] listOfNotifications = RemoteSettings2.getTcNotAcceptedReminders(context);
        // An index at or past the length means the series already ended, which is the state
        // cancelTcReminder leaves behind.
        if (listOfNotifications == null || listOfNotifications.length == 0 || lastReminderIdx >= listOfNotifications.length) {
            logMessage("TCReminder: last reminder was shown (or reminder list is empty), do not schedule new one");
            //We're finished do nothing
            return;
        }

        // With index -1 no step has started yet, so nothing is advanced and only the shown
        // notification is removed.
        if (lastReminderIdx != -1) {//not first notification
            if (lastReminderIdx + 1 < listOfNotifications.length) {//check if this is not last
                final long currentTimestamp = Calendar.getInstance().getTimeInMillis();
                int nextIndex = lastReminderIdx + 1;
                // The new start timestamp differs from the stored shown timestamp, which lets
                // showTcReminder show the next step.
                AppSettings.setLong(application, "setting.tc.reminder.notification.current.timestamp", currentTimestamp);
                AppSettings.setInt(application, "setting.tc.reminder.notification.current.index", nextIndex);
                logMessage("TCReminder: scheduling a new notification. Timestamp: " + currentTimestamp + " index: " + nextIndex + " " + listOfNotifications[nextIndex]);
                if (reportRemindLater) {
                    SmapiController.getInstance().sendRemindLater(text);
                }
            } else {
                //this was last notification -> cancel reminder
                logMessage("TCReminder: This was the last notification");
                // Passes the reporting flag on, so the final step sends the not-accepted event
                // instead of the remind-later event.
                cancelTcReminder(context, reportRemindLater, text);
            }
        }
        //Cancel the currently shown reminder notification
        NotificationUtils.cancelNotification(context, 14);
    }

    /**
     * Counts the reminder as finished for smhs builds, after acceptance, when no list is
     * configured, or once the index has reached the end. An empty list with index -1 is still not
     * exhausted, because -1 is not at least 0.
     */
    private boolean isTcReminderExhausted(Context context) {
        //If you're smhs or accepted t&Cs it is exhausted as well
        if (Helper.isSmhsBuild() || AppSettings.isTermsAndConditionsAccepted(context)) {
            return true;
        }
        final int[] listOfNotifications = RemoteSettings2.getTcNotAcceptedReminders(context);
        final int lastReminderIdx = AppSettings.getIntOrDefault(context, "setting.tc.reminder.notification.current.index", -1);

        return listOfNotifications == null || lastReminderIdx >= listOfNotifications.length;
    }

    /**
     * Shows the current reminder step once its delay has passed. The first call only starts the
     * series at index 0, using the stored first boot time as its start, and shows nothing. Later
     * calls compare the elapsed time with the day delay at the current index.
     */
    private void showTcReminder(Context context) {

        final int lastReminderIdx = AppSettings.getIntOrDefault(context, "setting.tc.reminder.notification.current.index", -1);
        final int[] listOfNotifications = RemoteSettings2.getTcNotAcceptedReminders(context);

        // isReminderDue decides whether the reminder may run at all; the branch below only affects
        // which message is logged.
        if (listOfNotifications == null || !ServiceStarter.isReminderDue(context, lastReminderIdx, listOfNotifications)) {
            if (listOfNotifications == null || lastReminderIdx >= listOfNotifications.length) {
                logMessage("TCReminder: Last notification already shown");
            } else {
                logMessage("TCReminder: Cannot run. Terms and Conditions accepted or SW not done");
            }
            return;
        }
        final long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        // Index -1 means the series has not started yet.
        if (lastReminderIdx == -1) {
            logMessage("TCReminder: scheduling the first notification");
            long firstBootTimestamp = AppSettings.getLong(application, "setting.controller.firstboottimestamp");
            // Zero means no first boot time is stored, so the series starts now.
            if (firstBootTimestamp == 0) {//no first boot timestamp stored, use the current time
                firstBootTimestamp = currentTimestamp;
            }
            AppSettings.setLong(application, "setting.tc.reminder.notification.current.timestamp",
                    firstBootTimestamp);
            AppSettings.setInt(application, "setting.tc.reminder.notification.current.index", 0);
        } else {
            // The value at the current index is converted from days below, so it is the delay for
            // this step.
            int currentReminderIndex = listOfNotifications[lastReminderIdx];
            long lastNotificationTimestamp = AppSettings.getLong(application, "setting.tc.reminder.notification.current.timestamp");
            long lastNotificationTimestampShown = AppSettings.getLong(application, "setting.tc.reminder.notification.timestamp.shown");
            boolean timestampShown = false;
            // Equal timestamps mean this step was already shown; the start timestamp changes only
            // when the reminder is rescheduled or cancelled.
            if (lastNotificationTimestampShown == lastNotificationTimestamp) {
                timestampShown = true;
            }
            // Example: a delay of 3 gives 3 × 86,400,000 = 259,200,000 ms, so the step shows once
            // more than three days have passed since its start. Because of Math.abs, a clock moved
            // back by more than the delay also triggers it.
            if (!timestampShown && Math.abs(currentTimestamp - lastNotificationTimestamp) > TimeUnit.MILLISECONDS.convert(currentReminderIndex, TimeUnit.DAYS)) {
                logMessage("TCReminder: Showing notification with timestamp: " + lastNotificationTimestamp + " index: " + lastReminderIdx);
                // Recording this step's start as shown stops later checks in the same step from
                // showing it again.
                AppSettings.setLong(application, "setting.tc.reminder.notification.timestamp.shown", lastNotificationTimestamp);
                // Passes a one-based position and the total, e.g. 2 of 3 for index 1.
                NotificationUtils.showTcReminderNotification(application, lastReminderIdx + 1, listOfNotifications.length);
            } else {
                logMessage("TCReminder: Not ready to show a new notification. Shown:" + timestampShown);
            }
        }
    }

    /**
     * Handles the periodic content check. Self-update handling runs first, and the welcome branch
     * returns before any catalogue work. Otherwise valid catalogue items are split into
     * applications and the rest, and each group is notified separately.
     */
    private void checkNotifications(Intent intent) {
        logMessage("Checking for new content to notify.");

        boolean skipCallback = false;
        // When the first notification must be skipped, the catalog is cleared and the catalogue
        // part below is skipped, but the self-update and welcome branches still run.
        if (application.shouldSkipFirstNotification()) {
            logMessage("Skip notification check.");
            application.getClientRegistry().clearCatalog();
            skipCallback = true;
        }
        //If there is self update do it before notifications
        final Link selfUpdateLink = application.getClientRegistry().getRootLink();
        // A missing root link or an empty href means there is no pending self update.
        final String latestSelfUpdateUrl = selfUpdateLink == null ? null : selfUpdateLink.getHref();
        final String previousSelfUpdateNotification = AppSettings.getString(application, "setting.self_update_notification");
        final boolean isTermsAccepted = AppSettings.getBooleanOrDefault(application, "setting.application.terms_and_conditions_accepted", false);
        // Self update is handled only after the terms are accepted. When there is no link and the
        // marker value is stored, both the marker and the dialog settings are cleared, so a later
        // self update can be notified again.
        if (!TextUtils.isEmpty(latestSelfUpdateUrl) && isTermsAccepted) {
            checkSelfUpdate(application);
        } else if (TextUtils.isEmpty(latestSelfUpdateUrl) && "9.0.0GA".equals(previousSelfUpdateNotification)) {
            //this case we want to cancel self update dialog and notification as well
            AppSettings.setString(application, "setting.self_update_notification", "");
            AppSettings.setString(application, "setting.self_update_dialog", "");
        } else if (ServiceStarter.canRunSetupWizard(application) && isTcReminderExhausted(application)) {
            logMessage("Notify Start One Welcome Notification.");
            showWelcomeNotification();
            AppSettings.setWelcomeNotificationShown(application);
            return;
        }

        if (skipCallback) {
            logMessage("Skipping notifications check.");
            return;
        }
        List<CatalogueItem> dashboards = application.getClientRegistry().getAllCatalogueItems();
        List<ApplicationCatalogueItem> applications = new ArrayList<>();
        // Walks the catalogue list in place: invalid items are removed, applications move to their
        // own list, and what remains are dashboards and campaigns. Example: [invalid A, app B,
        // campaign C] leaves dashboards [C] and applications [B].
        Iterator<CatalogueItem> iterator = dashboards.iterator();
        while (iterator.hasNext()) {
            CatalogueItem item = iterator.next();
            if (!item.isValidToNotify()) {
                iterator.remove();
            } else if (item instanceof ApplicationCatalogueItem) {
                applications.add((ApplicationCatalogueItem) item);
                iterator.remove();
            }
        }
        notifyCatalogueItems(dashboards, applications);
    }

    /**
     * Handles a pending self update and can be called from other components with any context. It
     * refreshes the received timestamp when the link hash changes and may start an automatic
     * install. Otherwise it shows the self-update notification once per marker, after a remote
     * delay in days.
     */
    public static void checkSelfUpdate(Context context) {
        Context appContext = context.getApplicationContext();
        HugoApplication application = (HugoApplication) appContext;
        Link selfUpdateLink = application.getClientRegistry().getRootLink();
        final String latestSelfUpdateUrl = selfUpdateLink == null ? null : selfUpdateLink.getHref();
        if (!TextUtils.isEmpty(latestSelfUpdateUrl)) {
            boolean canRunAutoUpdate = true;
            final String previousSelfUpdateNotification = AppSettings.getString(appContext, "setting.self_update_notification");
            boolean hasNewAppsAndUpdateSettings = AppSettings.getBoolean(appContext, "setting.notification.newappsandupdates");
            final int autoUpdateSettings = AppSettings.getInt(appContext, "setting.autoupdate");
            // A missing hash is compared as an empty string.
            String currentUrl = selfUpdateLink.getHash() == null ? "" : selfUpdateLink.getHash();
            String previousUrl = AppSettings.getString(appContext,
                    "setting.self_update.received.previous.hash");
            Logger.log("NotificationService: Checking if self update received timestamp needs to be updated");
            // The received timestamp is reset whenever the hash changes, so the notification delay
            // restarts for each new self update.
            if (TextUtils.isEmpty(previousUrl) || previousUrl.compareTo(currentUrl) != 0) {
                AppSettings.setString(appContext, "setting.self_update.received.previous.hash", currentUrl);
                AppSettings.setLong(appContext, "setting.self_update.received.timestamp",
                        Clock.now());
                Logger.log("NotificationService: Self update received timestamp updated ");
            }
            //no auto self-update for smhs builds or while the client is in foreground
            if (!Helper.isSmhsBuild() && !application.isAppVisible()) {
                // Without Wi-Fi and with an auto-update setting of 0 or 2, no automatic install is
                // attempted and canRunAutoUpdate stays true.
                if (!NetworkUtils.isWifiConnected(appContext) && (autoUpdateSettings == 0 || autoUpdateSettings == 2)) {
                    Logger.log("NotificationService: auto self-update cancelled if auto-updates disabled and not wifi...");
                } else {
                    // canRunAutoUpdate becomes false only when no installation info exists for
                    // this package and allowInstall accepts the link; the notification block below
                    // is then skipped for this check.
                    canRunAutoUpdate = AutoUpdateManager.getInstance().getInstallationInfo(appContext, application.getPackageName()) != null
                            || !AutoUpdateManager.getInstance().allowInstall(appContext, latestSelfUpdateUrl, "triggered_by_auto_self_update");
                    Logger.log("NotificationService: auto self-update cancelled? " + canRunAutoUpdate);
                }
            } else {
                Logger.log("NotificationService: auto self-update cancelled for this client or client in foreground...");
            }

            // The marker value means the notification was already shown or suppressed for the
            // current self update, so it is not repeated.
            if (canRunAutoUpdate && !"9.0.0GA".equals(previousSelfUpdateNotification)) {
                if (!hasNewAppsAndUpdateSettings) {
                    Logger.log("NotificationService: Notify new app and updates is false. Do not show self update notification.");
                    // Storing the marker while the setting is off suppresses the notification
                    // without ever showing it.
                    AppSettings.setString(appContext, "setting.self_update_notification", "9.0.0GA");
                } else {
                    // With the default of 0 days, the first check after the received timestamp
                    // qualifies.
                    final int notifySelfUpdateAfter = RemoteSettings2.getRemoteIntOrDefault(context, "setting.so.selfupdate.notify.delay", 0);

                    long lastTimestamp = AppSettings.getLong(context, "setting.self_update.received.timestamp");
                    Date notificationDate = new Date(lastTimestamp);
                    boolean notifySelfUpdate = new Date().after(Helper.addDays(notificationDate, notifySelfUpdateAfter));
                    Logger.log("NotificationService: Checking if self update notification delay (" + notifySelfUpdateAfter +
                            " days) has passed to show notification:" + notifySelfUpdate);
                    if (notifySelfUpdate) {
                        NotificationUtils.showSelfUpdateNotification(appContext, selfUpdateLink.isMandatory());
                        // The marker is written only after the notification is shown, so checks
                        // made before the delay has passed try again.
                        AppSettings.setString(appContext, "setting.self_update_notification", "9.0.0GA");
                    }
                }
            }
        }
    }

    /**
     * Shows one notification for the dashboards and one for the applications, each gated by its
     * own user setting. It then marks every item in both lists as notified, including items whose
     * notification a setting blocked.
     */
    private void notifyCatalogueItems(List<CatalogueItem> dashboards, List<ApplicationCatalogueItem> applications) {
        boolean notifyAppsSetting = AppSettings.getBoolean(getApplicationContext(), "setting.notification.newappsandupdates");
        boolean notifyDashboardSetting = AppSettings.getBoolean(getApplicationContext(), "setting.notification.newdashboards");

        if (!dashboards.isEmpty()) {
            logMessage("There are " + dashboards.size() + " campaigns/dashboards to notify.");
            if (!notifyDashboardSetting) {
                logMessage("But the notify new dashboards setting is false. Do nothing.");
            } else {
                showNotification(dashboards);
            }
        } else {
            logMessage("There are no campaign/dashboards to notify.");
        }

        if (!applications.isEmpty()) {
            logMessage("There are " + applications.size() + " applications to notify.");
            if (!notifyAppsSetting) {
                logMessage("But the notify new applications and updates setting is false. Do nothing.");
            } else {
                showNotification(applications);
            }
        } else {
            logMessage("There are no apps to notify.");
        }

        // Marking runs after both notifications and does not depend on the settings.
        CatalogItemTableController catalogItemTable = application.getDatabaseController().getCatalogItemTableController();
        for (CatalogueItem itemToNotify : dashboards) {
            catalogItemTable.markNotified(itemToNotify);
        }
        for (CatalogueItem itemToNotify : applications) {
            catalogItemTable.markNotified(itemToNotify);
        }
    }

    /**
     * Turns built content into a system notification. Urgent content gets the warning small icon,
     * and the header icon is used as the large icon above KitKat.
     */
    private void showNotification(List<? extends CatalogueItem> notifications) {
        final NotificationContent n = buildNotification(notifications);

        Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(
                Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? R.drawable.ic_header_start : R.drawable.ic_notification_icon)).getBitmap();
        int smallIconId = n.urgent ? R.drawable.update_notification_warn_ic : android.R.drawable.ic_dialog_email;

        long when = System.currentTimeMillis();

        // The request code is the current time truncated to int; the two pending intents still
        // differ because their intents carry different actions.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), n.intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //action intent is not included if there is no action text
        PendingIntent actionIntent = null;
        // The action button is added only when there is action text; buildNotification clears that
        // text for applications when auto update is not available.
        if (n.actionIntent != null && !TextUtils.isEmpty(n.actionText)) {
            actionIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), n.actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationUtils.showNotification(getApplicationContext(), n.id, n.title, n.text, n.number, when, smallIconId, largeIcon, pendingIntent, n.bigText, actionIntent, n.actionText);
    }

    /**
     * Maps a hash to a notification id. Java keeps the sign of the remainder, so ids range from 1
     * to 19999: hash 123456 gives 3456 + 10000 = 13456, and hash -123456 gives -3456 + 10000 =
     * 6544.
     */
    private int notificationIdFor(int hashCode) {
        return hashCode % 10000 + 10000;
    }

    /**
     * Builds the title, text, counter, id, urgency and both launch intents for one group of items,
     * and reports the shown events as a side effect. The single types read the first item, and the
     * application types cast every item to ApplicationCatalogueItem.
     */
    private NotificationContent buildNotification(List<? extends CatalogueItem> notifications) {
        final NotificationContent n = new NotificationContent(this);

        Intent launch = new Intent(application, MainActivity.class);
        Intent actionLaunch = new Intent(application, MainActivity.class);

        NotificationType notificationType = NotificationType.fromCatalogueItems(notifications);
        MessageSource messageSource = MessageSource.NONE;

        List<String> totalApps = new ArrayList<>();
        List<String> packageList = new ArrayList<>();
        //These are used only for multiple dashboards
        List<String> services = new ArrayList<>();
        List<String> campaigns = new ArrayList<>();

        logMessage("Notification type: " + notificationType);

        switch (notificationType) {
            case SINGLE_APPLICATION:
                ApplicationCatalogueItem singleApp = (ApplicationCatalogueItem) notifications.get(0);
                packageList.add(singleApp.getPackageName());

                if (singleApp.isUpdate()) {
                    n.title = translateAppName(translate(application, "so.notification.update.single.title"), singleApp.getDisplayName());
                    n.text = translateAppName(translate(application, "so.notification.update.single.message"), singleApp.getDisplayName());
                    n.actionText = translateAppName(translate(application, "so.notification.update.single.action"), singleApp.getDisplayName());
                } else {
                    n.title = translateAppName(translate(application, "so.notification.install.single.title"), singleApp.getDisplayName());
                    n.text = translateAppName(translate(application, "so.notification.install.single.message"), singleApp.getDisplayName());
                    n.actionText = translateAppName(translate(application, "so.notification.install.single.action"), singleApp.getDisplayName());
                }
                // The action button needs auto update; translateAppName is applied a second time
                // to the already translated action text.
                if (AutoUpdateManager.getInstance().isAvailable()) {
                    n.actionText = translateAppName(n.actionText, singleApp.getDisplayName());
                } else {
                    n.actionText = null;
                }
                // Both application types use id 7.
                n.id = 7;

                break;
            case MULTIPLE_APPLICATION:

                n.title = translateCounterAndTotal(translate(application, "so.notification.title.multiplemessages"), null, String.valueOf(notifications.size()));

                String translationToUse;
                switch (getApplicationUpdateType(notifications)) {
                    case ONLY_UPDATES:
                        translationToUse = "so.notification.update.multiple.message";
                        n.actionText = translate(application, "so.notification.update.multiple.action");
                        break;
                    case ONLY_INSTALLATIONS:
                        translationToUse = "so.notification.install.multiple.message";
                        n.actionText = translate(application, "so.notification.install.multiple.action");
                        break;
                    default:
                        translationToUse = "so.notification.updateandinstallall.message";
                        n.actionText = translate(application, "so.notification.updateandinstallall.action");
                }

                // The text is the message, followed by one app name per line; for apps B and C
                // that is the message, then B, then C, with the counter 2.
                n.text = translate(application, translationToUse) + "\n";

                for (CatalogueItem item : notifications) {
                    totalApps.add(item.getDisplayName());
                    packageList.add(((ApplicationCatalogueItem) item).getPackageName());
                }
                n.text = n.text + Helper.joinList(totalApps, "\n");
                n.number = String.valueOf(totalApps.size());
                n.id = 7;
                if (!AutoUpdateManager.getInstance().isAvailable()) {
                    n.actionText = null;
                }
                break;
            case SINGLE_DASHBOARD:
                CatalogueItem singleDashboard = notifications.get(0);
                n.title = singleDashboard.getDisplayName();

                if (singleDashboard instanceof CampaignCatalogueItem) {
                    n.text = translateDashboardTitle(
                            translate(application, "so.notification.campaign.single.message"),
                            singleDashboard.getDashboardObject().getDescription());
                    messageSource = MessageSource.CAMPAIGN;
                } else {
                    n.text = translateDashboardTitle(
                            translate(application, "so.notification.dashboards.3rdparty.message"),
                            singleDashboard.getDisplayName());
                    messageSource = MessageSource.SERVICE;
                }
                n.actionText = translate(application, "so.notification.campaign.single.action");
                n.urgent = singleDashboard.isUrgent();
                // The id comes from the dashboard's name, so different dashboards usually get
                // separate ids while the same dashboard reuses its id.
                n.id = notificationIdFor(singleDashboard.getName().hashCode());
                break;
            case MULTIPLE_DASHBOARD:
                n.title = translateCounterAndTotal(translate(application, "so.notification.title.multiplemessages"), null, String.valueOf(notifications.size()));
                List<String> dashboardNames = new ArrayList<>(notifications.size());
                for (CatalogueItem item : notifications) {
                    dashboardNames.add(item.getDisplayName());
                    // Becomes urgent once any item is urgent; later items cannot reset it.
                    if (!n.urgent && item.isUrgent()) {
                        n.urgent = item.isUrgent();
                    }
                    // Names are split into campaigns and services only for the per-item shown
                    // events.
                    if (item instanceof CampaignCatalogueItem) {
                        campaigns.add(item.getDisplayName());
                    } else {
                        services.add(item.getDisplayName());
                    }
                }
                n.text = translateDashboardTitle(
                        translate(application, "so.notification.dashboards.multiple.message"),
                        Helper.joinList(dashboardNames, ", "));
                n.actionText = translate(application, "so.notification.campaign.single.action");
                n.number = String.valueOf(dashboardNames.size());
                // All multiple-dashboard notifications share id 13.
                n.id = 13;
                break;
        }

        // For every type, the expanded text repeats the text.
        n.bigText = n.text;

        // The intent extras carry internal names, not display names.
        List<String> itemNames = new ArrayList<>(notifications.size());
        for (CatalogueItem item : notifications) {
            itemNames.add(item.getName());
        }

        launch.setAction("com.ixvoza.startone.action.notification_normal");
        actionLaunch.setAction("com.ixvoza.startone.action.notification_action");

        launch.putExtra("com.ixvoza.startone.extra.from_notification", true);
        actionLaunch.putExtra("com.ixvoza.startone.extra.from_notification", true);

        launch.putExtra("com.ixvoza.startone.extra.notification_id", n.id);
        actionLaunch.putExtra("com.ixvoza.startone.extra.notification_id", n.id);

        // The casts hold because both lists are created as ArrayList in this method.
        launch.putStringArrayListExtra("com.ixvoza.startone.extra.catalog_item_names", (ArrayList<String>) itemNames);
        actionLaunch.putStringArrayListExtra("com.ixvoza.startone.extra.catalog_item_names", (ArrayList<String>) itemNames);

        // packageList stays empty for the dashboard types.
        launch.putStringArrayListExtra("com.ixvoza.startone.extra.package_names", (ArrayList<String>) packageList);
        actionLaunch.putStringArrayListExtra("com.ixvoza.startone.extra.package_names", (ArrayList<String>) packageList);

        launch.putExtra("com.ixvoza.startone.extra.notification_type", notificationType);
        actionLaunch.putExtra("com.ixvoza.startone.extra.notification_type", notificationType);

        // Both intents open MainActivity in a cleared task.
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        actionLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        actionLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        n.intent = launch;
        n.actionIntent = actionLaunch;

        logMessage("Notification object: " + n);

        // For the single types, the action text rather than the title is passed as the event
        // title.
        reportShownEvents(notificationType, messageSource, n.actionText, n.bigText, campaigns, services, totalApps, packageList);
        return n;
    }

    /**
     * Send notification events.
     */
    private void reportShownEvents(NotificationType notificationType, MessageSource messageSource,
                                   String text, String notificationContent,
                                   List<String> campaigns,
                                   List<String> services,
                                   List<String> totalApps,
                                   List<String> packageList) {
        // Sends one event for a single item and one event per item for multiple items. Package
        // names are matched by position, which works because totalApps and packageList are filled
        // in the same loop.
        switch (notificationType) {
            case SINGLE_APPLICATION:
                sendNotificationEvent(text, notificationContent, "app_single_notification",
                        (packageList != null && !packageList.isEmpty() ? packageList.get(0) : null));
                break;
            case MULTIPLE_APPLICATION:
                for (int i = 0; i < totalApps.size(); i++) {
                    String packageName = (packageList != null && i < packageList.size() ? packageList.get(i) : null);
                    sendNotificationEvent(totalApps.get(i), null, "app_multiple_notification", packageName);
                }
                break;
            case SINGLE_DASHBOARD:
                sendNotificationEvent(text, notificationContent,
                        messageSource == MessageSource.CAMPAIGN
                                ? "campaign_single_notification" : "service_single_notification", null);
                break;
            case MULTIPLE_DASHBOARD:
                if (campaigns != null) {
                    for (String c : campaigns) {
                        sendNotificationEvent(c, null, "campaign_multiple_notification", null);
                    }
                }
                if (services != null) {
                    for (String s : services) {
                        sendNotificationEvent(s, null, "service_multiple_notification", null);
                    }
                }
                break;
            // Any other type, such as the welcome type, sends no event.
            default:
                logMessage("Using empty notification EventElementType for element_shown - not sending event");
        }
    }

    /**
     * Every event is reported as a notification element, with title and content joined by
     * NotificationUtils; the content is null for per-item events.
     */
    private void sendNotificationEvent(String notificationTitle, String notificationContent,
                                       String elementType, String packageName) {
        SmapiController.getInstance().sendElementShownDetail("notification",
                elementType, NotificationUtils.joinTitleAndText(notificationTitle, notificationContent), packageName, (String) null);

    }

    /**
     * Compares each item's update flag with the first item's flag, and one mismatch returns BOTH.
     * Example: [update, update] gives ONLY_UPDATES and [update, install] gives BOTH. Requires a
     * non-empty list of application items.
     */
    private UpdateMode getApplicationUpdateType(List<? extends CatalogueItem> notifications) {
        boolean isUpdate = ((ApplicationCatalogueItem) notifications.get(0)).isUpdate();
        for (int i = 1; i < notifications.size(); i++) {
            ApplicationCatalogueItem item = (ApplicationCatalogueItem) notifications.get(i);
            if (item.isUpdate() != isUpdate) {
                return UpdateMode.BOTH;
            }
        }
        return (isUpdate ? UpdateMode.ONLY_UPDATES : UpdateMode.ONLY_INSTALLATIONS);
    }

    /**
     * Shows the welcome notification with id 15 and a delete intent, and reports it as shown.
     * Swiping it away sends the welcome_dismiss action back to this service, where
     * reportWelcomeDismiss reports it with the text plus a swipe suffix.
     */
    private void showWelcomeNotification() {
        final NotificationContent n = new NotificationContent(this);

        n.title = translate(application, "so.notification.welcome.title");
        n.text = translate(application, "so.notification.welcome.message");
        n.bigText = n.text;
        n.id = 15;

        n.intent = new Intent(application, MainActivity.class);
        n.intent.setAction("com.ixvoza.startone.action.notification_normal");
        n.intent.putExtra("com.ixvoza.startone.extra.from_notification", true);
        n.intent.putExtra("com.ixvoza.startone.extra.notification_type", NotificationType.WELCOME_NOTIFICATION);
        n.intent.putExtra("com.ixvoza.startone.extra.notification_id", n.id);
        n.intent.putExtra("com.ixvoza.startone.extra.notification_text", n.text);
        n.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        n.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(
                Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? R.drawable.ic_header_start : R.drawable.ic_notification_icon)).getBitmap();

        long when = System.currentTimeMillis();

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), n.intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent dismissIntent = new Intent(getApplicationContext(), NotificationService.class);
        dismissIntent.setAction("com.ixvoza.startone.action.cancel.welcome_dismiss");
        dismissIntent.putExtra("com.ixvoza.startone.extra.notification_text", n.text + " - swipe");
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
        // refreshes its extras each time the notification is shown.
        PendingIntent dismissPendingIntent = PendingIntent.getService(
                getApplicationContext(), 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification has no counter, a small icon id of 0 and no action button.
        NotificationUtils.showNotificationWithDelete(getApplicationContext(), n.id, n.title, n.text, null, when, 0, largeIcon, pendingIntent, n.bigText, null, null, dismissPendingIntent);

        SmapiController.getInstance().sendElementShown("notification", "so_welcome_notification", n.text);
    }

    /**
     * Reports the welcome dismissal with the text stored in the delete intent.
     */
    private void reportWelcomeDismiss(Intent intent) {
        if (intent != null) {
            String text = intent.getStringExtra("com.ixvoza.startone.extra.notification_text");
            SmapiController.getInstance().sendAppDownloadSimple("notification", "so_welcome_notification", text);
        }
    }
}
