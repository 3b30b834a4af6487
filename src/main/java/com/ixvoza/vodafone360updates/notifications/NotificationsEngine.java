/*
 * Runs the notification check as a Service: each start hands its intent to a new ServiceInfoTask,
 * and static helpers that take the engine as a parameter do the work through its package-private
 * store fields. initStores must fill those fields first, because checkCampaigns,
 * showNotifications, reportCampaigns, showWelcomeNotification and scheduleNextNotification all
 * dereference them. checkCampaigns gathers subscribed personas, queries campaign and application
 * rows using the filters from buildFilters, and passes both cursors to showNotifications.
 * showNotifications picks one notification layout, marks rows as ready or notified, and reports
 * the shown campaigns. scheduleNextNotification arms an alarm that starts
 * NotificationsTriggerListener for the next scheduled slot, then stops the service.
 */
package com.ixvoza.vodafone360updates.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.SystemClock;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.CampaignAction;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.ActionMessage;
import com.ixvoza.vodafone360updates.controllers.Communication.CommunicationController;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.storage.ActivationHandler;
import com.ixvoza.vodafone360updates.controllers.storage.CampaignStore;
import com.ixvoza.vodafone360updates.controllers.storage.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.storage.ConfigStore;
import com.ixvoza.vodafone360updates.controllers.storage.StringProvider;
import com.ixvoza.vodafone360updates.controllers.storage.CampaignDao;
import com.ixvoza.vodafone360updates.gui.activity.AfterLaunchActivity;
import com.ixvoza.vodafone360updates.gui.activity.CampaignActivity;
import com.ixvoza.vodafone360updates.gui.activity.NotificationActivity;
import com.ixvoza.vodafone360updates.gui.activity.PersonaActivity;
import com.ixvoza.vodafone360updates.gui.activity.ActivityNavigator;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.Notifier;
import com.ixvoza.vodafone360updates.utils.CommunicationManager;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.DateFormatter;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Declared as a Service so that NotificationsTriggerListener and the alarm set in
 * scheduleNextNotification can start it by class; it stops itself at the end of
 * scheduleNextNotification.
 */
public class NotificationsEngine extends Service {
    
    /**
     * Reference to StringProvider.
     */
    StringProvider stringProvider;

    /**
     * Reference to the persona store.
     */
    CampaignDao personaStore;
    
    /**
     * Reference to CampaignStore.
     * */
    CampaignStore campaignStore;
    
    /**
     * Reference to the event store.
     */
    ConfigStore eventStore;
    
    /**
     * Reference to the application store.
     */
    AppDatabase appStore;
    
    CommunicationController serviceHelper;
    
    /**
     * Static linked list containing keys for filtering notifications.
     */
    static final LinkedList<String> filterKeys = new LinkedList<String>(
            Arrays.asList("com.ixvoza.vodafone360updates.intent.extra.FILTER_SCHEDULED",
                    "com.ixvoza.vodafone360updates.intent.extra.FILTER_ROAMING",
                    "com.ixvoza.vodafone360updates.intent.extra.FILTER_PUSH"));
    
    /**
     * Sends the campaign_notification action message that reportCampaigns builds; initStores sets
     * it.
     */
    protected CommunicationManager settings;
    
    /**
     * buildFilters passes this unchanged as the value of the scheduled filter; nothing in this
     * class assigns it.
     */
    Calendar calendar;
    
    /**
     * Method used for merging the information from the cursor and
     * build a message to be displayed by android notification manager.
     * Applications that get notified are marked as notified.
     * 
     * @param cr - the cursor containing the application data, positioned on its first row.
     * @return - an intent to be broadcasted using the notification manager, or null.
     */
    private Intent buildNotificationIntent(Cursor cr) {
        // Count rows that are newly marked notified in this pass; their sum, or one of them alone,
        // becomes TOTAL_NOTIFY on the returned intent.
        int installCounter = 0;
        int updateCounter = 0;
        boolean onlyNewInstallations = false;
        // Install ids are inserted at the front in scan order and update ids are appended, so
        // index 0 holds the first install when there is one. E.g. rows update 5, install 7, update
        // 9, install 3 give [5], then [7, 5], then [7, 5, 9], then [7, 3, 5, 9].
        List<Integer> notificationIds = new ArrayList<Integer>();
        // Setting 1 skips all notifying and setting 2 limits the result to new installations; any
        // other value notifies both kinds.
        int autoInstallSetting = AppSettings.getAutoInstallSetting(getApplication());
        Intent notifyIntent = null;
        // 1 = AUTO_INSTALL_ALL
        if (autoInstallSetting == 1) {
            // No row is read or marked in this case, so null is returned and showNotifications
            // adds no apps persona.
            Logger.log("NotificationsEngine: Automatic installations setting set to: AUTO_INSTALL_ALL. "
                    + "Will not check for updates or new installations to notify. ");
        } else {
            if (autoInstallSetting == 2) {
                onlyNewInstallations = true;
            }

            String entryId = null;
            int appStatus = 0;
            long releaseDate = 0;
            // The do-while reads the current row before moving, so the cursor must already sit on
            // its first row; showNotifications calls moveToFirst before calling this method.
            do {
                entryId = cr.getString(cr.getColumnIndexOrThrow("entryId"));
                appStatus = cr.getInt(cr.getColumnIndexOrThrow("status"));
                releaseDate = cr.getLong(cr.getColumnIndexOrThrow("release_date"));                    
                // 1 = update available, 2 = new installation
                if (appStatus == 1) {
                    String updateNotified = cr.getString(cr.getColumnIndexOrThrow("update_notified"));
                    // A null, "0" or blank flag counts as not yet notified. The flag is set to "1"
                    // during the scan, before the setting decides which intent is built, so later
                    // passes skip this row.
                    if (updateNotified == null || updateNotified.equals("0") || updateNotified.trim().length() == 0) {
                        updateCounter++;
                        ContentValues cv = new ContentValues();
                        cv.put("update_notified", "1");
                        appStore.updateApp(entryId, cv);
                        // entryId must be numeric text, because parseInt throws
                        // NumberFormatException otherwise.
                        notificationIds.add(Integer.parseInt(entryId));
                    }
                } else if (appStatus == 2) {
                    String installNotified = cr.getString(cr.getColumnIndexOrThrow("install_notified"));                        
                    if (installNotified == null || installNotified.equals("0") || installNotified.trim().length() == 0) {
                        // An unnotified install counts only when isNewRelease accepts its release
                        // date; rejected rows keep their flag unset and are checked again on the
                        // next pass.
                        if (ActivityNavigator.isNewRelease(getApplication(), releaseDate)) {
                            installCounter++;
                            ContentValues cv = new ContentValues();
                            cv.put("install_notified", "1");
                            appStore.updateApp(entryId, cv);
                            notificationIds.add(installCounter - 1, Integer.parseInt(entryId));
                        }
                    }
                }
            } while (cr.moveToNext());

            Logger.log("NotificationsEngine: onlyNewInstallations: " + onlyNewInstallations);
            // Both kinds together give the combined SERVICES_UPDATES intent, which carries only
            // the total and no IDS extra. Under setting 2 the updates are ignored and the install
            // branch is taken instead. E.g. 2 installs and 3 updates give TOTAL_NOTIFY 5 normally,
            // or 2 through NEW_SERVICES under setting 2.
            if (installCounter > 0 && updateCounter > 0 && (!onlyNewInstallations)) {
                int totalCount = installCounter + updateCounter;
                Logger.log("NotificationsEngine: " + totalCount + " new updates and services for Acme "
                        + "services are available.");
                notifyIntent = new Intent("com.ixvoza.vodafone360updates.intent.action.SERVICES_UPDATES");
                notifyIntent.putExtra("com.ixvoza.vodafone360updates.intent.extra.notification.TOTAL_NOTIFY",
                        totalCount);
            } else if (installCounter > 0) {
                Logger.log("NotificationsEngine: " + installCounter + " new Acme "
                        + "services are available.");
                notifyIntent = new Intent("com.ixvoza.vodafone360updates.intent.action.NEW_SERVICES");
                notifyIntent.putExtra("com.ixvoza.vodafone360updates.intent.extra.notification.TOTAL_NOTIFY",
                        installCounter);
                // Only the first id goes into IDS, whatever the count; showNotifications reads it
                // back when it describes a single app.
                ArrayList<String> notifyIds = new ArrayList<String>();
                notifyIds.add(0, String.valueOf(notificationIds.get(0)));
                notifyIntent.putStringArrayListExtra("com.ixvoza.vodafone360updates.intent.extra.notification.IDS",
                        notifyIds);
                // Install ids are kept ahead of update ids, so notificationIds.get(0) is an
                // install id here.
                notifyIntent.putExtra("entryId", notificationIds.get(0));

            } else if (updateCounter > 0 && (!onlyNewInstallations)) {
                Logger.log("NotificationsEngine: " + updateCounter + " new updates for Acme "
                        + "services are available.");
                // Reached with updates only, and never under setting 2; since no install id was
                // added, index 0 is the first update id.
                notifyIntent = new Intent("com.ixvoza.vodafone360updates.intent.action.UPDATES");
                notifyIntent.putExtra("com.ixvoza.vodafone360updates.intent.extra.notification.TOTAL_NOTIFY",
                        updateCounter);
                ArrayList<String> notifyIds = new ArrayList<String>();
                notifyIds.add(0, String.valueOf(notificationIds.get(0)));
                notifyIntent.putStringArrayListExtra("com.ixvoza.vodafone360updates.intent.extra.notification.IDS",
                        notifyIds);
                notifyIntent.putExtra("entryId", notificationIds.get(0));
            } else {
                Logger.log("NotificationsEngine: No Acme services to install.");
            }
        }
        return (notifyIntent != null) ? notifyIntent : null;
    }

    /**
     * Builds the filters used to select the campaigns to notify.
     * 
     * @param engine the notifications engine.
     * @param intent the intent which contains the filter extra data.
     * @return the filters keyed by filter name.
     */
    static HashMap<String, Object> buildFilters(NotificationsEngine engine, Intent intent) {
        // The switch cases match positions in filterKeys, so the order of that list decides which
        // key gets which value.
        HashMap<String, Object> filters = new HashMap<String, Object>();
        for (int index = 0; index < filterKeys.size(); index++) {
            String key = filterKeys.get(index);
            switch (index) {
                case 0:
                    // The scheduled key always maps to engine.calendar; the FILTER_SCHEDULED extra
                    // on the intent is not read.
                    filters.put(key, engine.calendar);
                    break;
                case 1:
                    // Roaming is stored as the string "yes" or "no", and a missing extra gives
                    // "no".
                    boolean roaming = intent.getBooleanExtra(key, false);
                    String roamingValue = "no";
                    if (roaming) {
                        roamingValue = "yes";
                    }
                    filters.put(key, roamingValue);
                    break;
                case 2:
                    // Only a push trigger sets the push filter, which sends the campaign push
                    // report when there is something to notify.
                    filters.put(key, intent.getBooleanExtra(key, false));
                    // Putting the scheduled key again stores the same calendar, so the map still
                    // ends with three entries.
                    filters.put(filterKeys.get(0), engine.calendar);
                    break;
                default:
                    break;
            }
        }
        // The returned map always holds all three keys, with the push value as a Boolean, which
        // checkCampaigns relies on when it unboxes that value.
        return filters;
    }

    /**
     * Method which starts the thread that processes the notification request.
     * 
     * @param intent that contains the filter flags for the notification manager.
     */
    private void startNotificationThread(Intent intent) {
        // Each start creates and starts a separate ServiceInfoTask with its own start intent; this
        // class keeps no reference to the tasks and does nothing to serialize them.
        ServiceInfoTask installer = new ServiceInfoTask(this, intent);
        installer.start();
    }    
    
    /**
     * Shows the notifications based on the data from the database.
     * 
     * @param cruCampaigns the cursor containing the Campaign data.
     * @param cruInstall the cursor containing the Services data.
     */
    final void showNotifications(Cursor cruCampaigns, Cursor cruInstall) {

        Logger.log("NotificationsEngine: Show Notifications.");

        // totalCampaigns stays the raw row count of the campaign cursor, while the application
        // side later uses TOTAL_NOTIFY from buildNotificationIntent rather than its row count.
        int totalCampaigns = 0;
        int totalInstall = 0;
        // count total notification messages for ALL Campaigns and Services
        if (cruCampaigns != null) {
            totalCampaigns = cruCampaigns.getCount();
            Logger.log("NotificationsEngine: Campaigns count [" + totalCampaigns + "]. ");
        }

        if (cruInstall != null) {
            totalInstall = cruInstall.getCount();
            Logger.log("NotificationsEngine: Applications count [" + totalInstall + "]. ");
        }

        if (totalCampaigns == 0 && totalInstall == 0) {
            Logger.log("NotificationsEngine: No notifications to be displayed");
            return;
        }

        // These keep the values of the last campaign row read. That row's title, urgent flag and
        // personaId drive the single-campaign title, the icon and the PersonaActivity target.
        int campaignId = -1;
        int personaId = -1;
        boolean urgent = false;
        String title = null;

        // List of campaignId that will be notified
        List<Integer> campaignsToNotify = new ArrayList<Integer>();

        // List of personaId that currently have pending notifications
        List<Integer> personas = new ArrayList<Integer>();

        // List of personaName that currently have pending notifications
        List<String> personasName = new ArrayList<String>();

        // Process personaId and campaignId from relevant campaigns
        if (cruCampaigns != null) {
            // moveToFirst rewinds the cursor that checkCampaigns already positioned, so every row
            // is read.
            if (cruCampaigns.moveToFirst()) {
                do {
                    campaignId = cruCampaigns.getInt(cruCampaigns.getColumnIndex("entry_id"));
                    personaId = cruCampaigns.getInt(cruCampaigns.getColumnIndex("persona_id"));
                    personas.add(personaId);
                    // personas collects every persona id, repeats included, but only the
                    // deduplicated personasName list decides the layout chosen below.
                    Cursor personaCursor = personaStore.getPersona(String.valueOf(personaId));

                    // Mark campaign as ready to be shown
                    campaignStore.markReadyToShow(String.valueOf(campaignId));

                    campaignsToNotify.add(campaignId);

                    // A campaign whose persona row is missing is still marked and notified, but it
                    // adds no name.
                    if (personaCursor.moveToFirst()) {
                        String personaName = personaCursor.getString(personaCursor
                                .getColumnIndex("display_name"));

                        if (!personasName.contains(personaName)) {
                            personasName.add(personaName);
                        }
                    }

                    personaCursor.close();
                    // URLDecoder.decode without a charset argument uses the platform default
                    // encoding.
                    title = URLDecoder.decode(cruCampaigns.getString(cruCampaigns.getColumnIndex("title")));
                    // Only the exact text "true" marks the campaign urgent.
                    urgent = "true".equals(cruCampaigns.getString(cruCampaigns.getColumnIndex("urgent")));
                   
                } while (cruCampaigns.moveToNext());
            }
            // The campaign cursor is closed here, so callers must not use it after this method
            // returns.
            cruCampaigns.close();
        }

        Intent notifyApp = null;
        int totalAppNotify = 0;

        if (cruInstall != null) {
            if (cruInstall.moveToFirst()) {
                // Besides building the intent, this call marks application rows as notified. It
                // returns null under the auto-install-all setting or when nothing new is found.
                notifyApp = buildNotificationIntent(cruInstall);
                if (notifyApp != null) {
                    totalAppNotify = notifyApp.getIntExtra(
                            "com.ixvoza.vodafone360updates.intent.extra.notification.TOTAL_NOTIFY", 0);

                    if (totalAppNotify > 0) {
                        // Add the APP msg to the notification list:
                        // retrieve the persona that owns the applications
                        String personaString_ = personaStore.getAppsPersonaId();
                        // The apps persona id must be numeric text, because Integer.valueOf throws
                        // otherwise. Unlike campaign persona names, its name is appended without a
                        // duplicate check, so it always adds one to personasName.size().
                        personaId = Integer.valueOf(personaString_);
                        personas.add(personaId);
                        Cursor ac = personaStore.getPersona(personaString_);
                        if (ac.moveToFirst()) {
                            Logger.log("NotificationsEngine: Adding persona Apps to personas to notify list. ");
                            String personaName = ac.getString(ac.getColumnIndex("display_name"));
                            personasName.add(personaName);
                        }
                        ac.close();
                    }
                }

            }
            cruInstall.close();
        }

        // If this returns early, campaigns processed above stay marked ready and reportCampaigns
        // is not called.
        if (personasName.isEmpty()) {
            Logger.log("NotificationsEngine: No personas added to list. There is nothing to notify. ");
            return;
        }

        // build notification message based on:
        // 1 campaign message
        // 1 application message
        // multiple messages for 1 persona
        // multiple message for multiple persona
        int requiredIcon;

        PendingIntent actionNotification = null;
        Intent i = null;
        String contentTitle = null;
        String contentText = null;
        String number = null;

        // load icon, create notification message and sound
        Bitmap largeIcon = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.update_notification_ic))
                .getBitmap();

        // The icon follows the urgent flag of the last campaign row only.
        if (urgent) {
            requiredIcon = R.drawable.update_notification_warn_ic;
        } else {
            requiredIcon = android.R.drawable.ic_dialog_email;
        }

        long when = System.currentTimeMillis();

        // appName prefixes the content text in every layout.
        String appName = this.getResources().getString(R.string.app_name) + ": ";
        String personasAffected = null;

        // single campaign message notification
        if (totalCampaigns == 1 && totalAppNotify == 0) {
            // Chosen when there is exactly one campaign row and no application notification, and
            // the intent opens that campaign by its id. Any other mix, e.g. one campaign plus one
            // app, falls to the multiple-message branch.
            Logger.log("NotificationsEngine: show notification type: single campaign message");

            personasAffected = DateFormatter.join(personasName, ", ");
            contentTitle = title;
            String contentTextPattern = stringProvider.getText("ID notif_single_msg_content_text");
            contentText = ActivityNavigator.formatWithPersonas(appName + contentTextPattern,
                    personasAffected);

            i = new Intent(this, CampaignActivity.class);
            i.putExtra("id", campaignId);
        }
        // single APP notification
        else if (totalCampaigns == 0 && totalAppNotify == 1) {
            // A total of one can come only from NEW_SERVICES or UPDATES, since SERVICES_UPDATES
            // needs at least one of each kind; the IDS check below guards that intent.
            Logger.log("NotificationsEngine: show notification type: single application message");

            if (notifyApp == null) {
                return;
            }

            // set extra filter flags in Intent
            notifyApp.setClass(this, NotificationActivity.class);
            // The intent from buildNotificationIntent becomes the notification target and keeps
            // its action, TOTAL_NOTIFY, IDS and entryId extras.
            i = notifyApp;
            long timestamp = System.currentTimeMillis();
            Logger.log("NotificationsEngine: Setting notification's timestamp: " + timestamp);
            notifyApp.putExtra("com.ixvoza.vodafone360updates.intent.extra.timestamp", timestamp);
            notifyApp.getIntExtra("com.ixvoza.vodafone360updates.intent.extra.notification.TOTAL_NOTIFY", 0);
            if (!notifyApp.hasExtra("com.ixvoza.vodafone360updates.intent.extra.notification.IDS")) {
                Logger.log("NotificationsEngine: Unable to get application Id to notify. Will not send notification. ");
                return;
            }

            personasAffected = DateFormatter.join(personasName, ", ");

            // The first IDS entry names the single app, and its status chooses the install or
            // update title. If the app row is missing, contentTitle stays null.
            int entryId = Integer.parseInt(notifyApp.getStringArrayListExtra(
                    "com.ixvoza.vodafone360updates.intent.extra.notification.IDS").get(0));
            Cursor appForNotif = appStore.getApp(entryId);
            if (appForNotif.moveToFirst()) {
                // The status column is read once the cursor is on its first row.
                int appStatus = appForNotif.getInt(appForNotif.getColumnIndexOrThrow("status"));
                if (appStatus == 2) {
                    contentTitle = ActivityNavigator.formatWithApp(
                            stringProvider.getText("ID apps_1_install_notif_title"), appForNotif);
                } else {
                    contentTitle = ActivityNavigator.formatWithApp(
                            stringProvider.getText("ID apps_1_update_notif_title"), appForNotif);
                }
            }
            String contentTextPattern = stringProvider.getText("ID notif_single_msg_content_text");
            contentText = ActivityNavigator.formatWithPersonas(appName + contentTextPattern, personasAffected);
            appForNotif.close();
        } else {
            // multiple campaigns OR more than one persona
            if (personasName.size() == 1) {
                // Multiple campaigns for 1 persona
                Logger.log("NotificationsEngine: show notification type: multiple messages, single persona");

                // With one persona name and an application notification, the target is
                // NotificationActivity carrying the app intent, even when campaigns are also
                // present.
                if (totalAppNotify > 0) {
                    if (notifyApp == null) {
                        return;
                    }

                    notifyApp.setClass(this, NotificationActivity.class);
                    i = notifyApp;
                    long timestamp = System.currentTimeMillis();
                    Logger.log("NotificationsEngine: Setting notification's timestamp: " + timestamp);
                    notifyApp.putExtra("com.ixvoza.vodafone360updates.intent.extra.timestamp", timestamp);

                    if ((totalAppNotify = notifyApp.getIntExtra(
                            "com.ixvoza.vodafone360updates.intent.extra.notification.TOTAL_NOTIFY", 0)) == 0) {
                        Logger.log("NotificationsEngine: Total applications to notify is 0. ");
                        return;
                    }

                } else {
                    // Open campaign activity on personaId
                    i = new Intent(this, PersonaActivity.class);
                    // personaId comes from the last campaign row read.
                    i.putExtra("persona_id", personaId);
                }

            } else {
                // Multiple campaigns for more than one persona
                Logger.log("NotificationsEngine: show notification type: multiple messages, multiple persona. ");

                // More than one name opens the launcher activity. This includes one campaign
                // persona plus the apps persona, even when both have the same name.
                i = new Intent(this, AfterLaunchActivity.class);
            }
            // The title and the badge number use the combined count; e.g. 2 campaigns and 3 app
            // notifications give "5".
            contentTitle = ActivityNavigator.formatWithCount(
                    stringProvider.getText("ID notif_multiple_msg_content_title"), null,
                    String.valueOf(totalCampaigns + totalAppNotify));

            personasAffected = DateFormatter.join(personasName, ", ");
            contentText = appName + personasAffected;
            number = String.valueOf(totalAppNotify + totalCampaigns);
        }

        // Every target receives the ids of all campaigns notified. CLEAR_TOP closes any activities
        // above an existing instance of the target, so that instance receives the intent.
        i.putExtra("campaign_id_list", campaignsToNotify.toArray());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras, so the newest notification's data wins.
        actionNotification = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notifier.showNotification(this, contentTitle, contentText, number, when, requiredIcon, largeIcon,
                actionNotification);
        // Each campaign id collected above is reported after the notification is posted.
        reportCampaigns(campaignsToNotify.toArray());   
    }

    /**
     * Initializes the application and loads the stores used by the engine.
     * 
     * @param engine the notifications engine.
     */
    static void initStores(NotificationsEngine engine) {
        ((HugoApplication) engine.getApplication()).initialize();
        // The fields set below are read by checkCampaigns, showNotifications, reportCampaigns,
        // showWelcomeNotification and scheduleNextNotification, so this method must run before any
        // of them.
        HugoApplication application = (HugoApplication) engine.getApplication();
        engine.stringProvider = application.getStringProvider();
        engine.personaStore = application.getPersonaStore();
        engine.campaignStore = application.getCampaignStore();
        engine.eventStore = application.getEventStore();
        engine.appStore = application.getAppStore();
        engine.serviceHelper = ((HugoApplication) engine.getApplication()).getCommunicationController();
        engine.settings = ((HugoApplication) engine.getApplication()).getCommunicationManager();
    }

    /**
     * Collects the campaigns and applications to notify, shows the notifications and
     * reports pushed campaigns.
     * 
     * @param engine the notifications engine.
     * @param filters the filters used to select the campaigns.
     */
    static void checkCampaigns(NotificationsEngine engine, HashMap<String, Object> filters) {
        Cursor appsCursor = null;
        Logger.log("NotificationsEngine: Check campaigns that required to be notified. ");
        // Each persona entry_id maps to Boolean.valueOf of its subscribed text, so only "true", in
        // any letter case, counts as subscribed.
        Cursor personasCursor = engine.personaStore.getPersonas();
        HashMap<String, Boolean> subscriptions;
        if (personasCursor.moveToFirst()) {
            int entryIdIndex = personasCursor.getColumnIndex("entry_id");
            int subscribedIndex = personasCursor.getColumnIndex("subscribed");
            subscriptions = new HashMap<String, Boolean>();
            do {
                subscriptions.put(personasCursor.getString(entryIdIndex),
                        Boolean.valueOf(personasCursor.getString(subscribedIndex)));
            } while (personasCursor.moveToNext());
        } else {
            // With no persona rows, no campaigns or applications are queried and no pending
            // activations are processed.
            subscriptions = null;
        }
        personasCursor.close();
        if (subscriptions == null) {
            Logger.log("NotificationsEngine: There are no personas available. ");
        } else {
            Cursor campaignsCursor = engine.campaignStore.getCampaignsToNotify(subscriptions, filters);
            String appsPersonaId = engine.personaStore.getAppsPersonaId();
            // A missing entry and false both skip the application query, which leaves appsCursor
            // null.
            Boolean appsSubscribed = subscriptions.get(appsPersonaId);
            if (appsSubscribed == null) {
                Logger.log("NotificationsEngine: The subscription for persona [" + appsPersonaId + "] is missing. ");
            } else {
                Logger.log("NotificationsEngine: Persona Apps subscription is: " + appsSubscribed + ". ");
            }
            if (appsSubscribed != null && appsSubscribed) {
                Logger.log("NotificationsEngine: Get applications to notify. ");
                appsCursor = engine.appStore.getAppsToNotify();
            }
            // Pending activations are processed on every check that finds personas, whether or not
            // anything is shown.
            ActivationHandler.process(engine.campaignStore.getPendingActivations());
            // && binds tighter than ||, so the campaign rows are tested first, and appsCursor is
            // moved only when the campaign cursor is null or empty. showNotifications rewinds both
            // cursors anyway.
            if (campaignsCursor != null && campaignsCursor.moveToFirst()
                    || appsCursor != null && appsCursor.moveToFirst()) {
                // showNotifications closes every non-null cursor it receives.
                engine.showNotifications(campaignsCursor, appsCursor);
                engine.personaStore.syncWithCampaigns(engine.campaignStore);
                Logger.log("NotificationsEngine: Sending broadcast intent: BROADCAST_GLOBAL_UPDATED");
                // GlobalUpdateBroadcastReceiver turns this broadcast into an empty message with
                // what 1 for its handler.
                engine.sendBroadcast(new Intent("com.ixvoza.vodafone360updates.intent.action.GLOBAL_UPDATED"));
                // The cast unboxes the push filter. buildFilters always sets it, but a map without
                // that key would throw NullPointerException here.
                if ((Boolean) filters.get("com.ixvoza.vodafone360updates.intent.extra.FILTER_PUSH")) {
                    Cursor eventCursor = engine.eventStore.getEvents("campaign");
                    // Only the first stored campaign event's appId is reported. The details array
                    // carries it followed by two empty strings, "0" and the event type.
                    if (eventCursor.moveToFirst()) {
                        String appId = eventCursor.getString(eventCursor.getColumnIndex("appId"));
                        Intent intent = new Intent(engine, Agent.class);
                        intent.setAction("com.ixvoza.vodafone360updates.intent.action.APP_PUSH_REPORT");
                        intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.EXTRA_CAMPAIGN_PUSH", true);
                        intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.REPORT_DETAILS",
                                new String[] { appId, "", "", "0", "campaign" });
                        engine.getApplication().startService(intent);
                    }
                    eventCursor.close();
                }
            } else {
                if (campaignsCursor != null) {
                    campaignsCursor.close();
                }
                Logger.log("NotificationsEngine: No notifications required to be notified. ");
            }
        }
    }
    
    /**
     * Method which reports the campaigns's action and metadata in a message to the backend.
     * 
     * @param pushedCampIds - array containing pushed campaign ids.
     */
    private void reportCampaigns(Object[] pushedCampIds) {

        // Nothing is sent for a null or empty array. showNotifications passes the ids of every
        // campaign row it read.
        if (pushedCampIds != null && pushedCampIds.length != 0) {
            LinkedList<CampaignAction> actionList = new LinkedList<CampaignAction>();
            for (Object campaign : pushedCampIds) {
                String campId = String.valueOf(campaign);
                // Add status report of the push to the actions list
                actionList.add(new CampaignAction(campId, "0", null));
                String title = "";
                String sessionId = "";
                String requestId = "";
                Cursor crCamp = campaignStore.getCampaign(campId);
                // If the campaign row is missing, the analytics event gets empty strings for the
                // title, session id and request id.
                if (crCamp.moveToFirst()) {
                    title = crCamp.getString(crCamp.getColumnIndex("title"));
                    sessionId = crCamp.getString(crCamp.getColumnIndex("session_id"));
                    requestId = crCamp.getString(crCamp.getColumnIndex("request_id"));
                } 
                AnalyticsEvent event = Analytics.newEvent();
                Analytics.putParam(event, "campaign_id", campId);
                Analytics.putTextParam(event, "display_name", title);
                Analytics.putParam(event, "session_id", sessionId);
                Analytics.putParam(event, "request_id", requestId);
                Analytics.track(event);

            }
            // One ActionMessage carries all collected actions; e.g. three ids give one message
            // with three CampaignAction entries.
            settings.send(new ActionMessage("campaign_notification", actionList, null));
        } else {
            Logger.log("PersonaActivity: No campaigns access from notification to report");
        }
    }

    /**
     * Shows the welcome notification which opens the application launcher activity.
     * 
     * @param engine the notifications engine.
     */
    static void showWelcomeNotification(NotificationsEngine engine) {
        long when = System.currentTimeMillis();
        Bitmap largeIcon = ((BitmapDrawable) engine.getResources().getDrawable(R.drawable.update_notification_ic))
                .getBitmap();
        String contentTitle = engine.stringProvider.getText("ID htc_welcome_notif_title");
        String contentText = engine.stringProvider.getText("ID htc_welcome_notif_text");
        // The launcher category together with NEW_TASK lets the pending intent start the activity
        // from outside an activity context, as a launcher tap would.
        Intent intent = new Intent(engine, AfterLaunchActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notifier.showNotification(engine, contentTitle, contentText, "", when, -1, largeIcon,
                PendingIntent.getActivity(engine, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The wizardnotificationsent flag is set only after the notification call returns.
        AppSettings.putBoolean(engine.getApplication(), "wizardnotificationsent", true);
    }

    /**
     * Sets the alarm for the next scheduled notification check and stops the service.
     * 
     * @param engine the notifications engine.
     */
    static void scheduleNextNotification(NotificationsEngine engine) {
        Calendar now = Calendar.getInstance();
        // nextAlarm starts as a copy of now and only its hour and minute are replaced, so the
        // current seconds and milliseconds carry over into the alarm time.
        Calendar nextAlarm = (Calendar) now.clone();
        Cursor cursor = engine.campaignStore.getNextSchedule(now);
        SystemClock.elapsedRealtime();
        if (cursor.moveToFirst()) {
            Logger.log("NotificationsEngine: Setting alarm for notification schedule. ");
            int hour = cursor.getInt(cursor.getColumnIndex("begintime_hour"));
            int minutes = cursor.getInt(cursor.getColumnIndex("begintime_minutes"));
            // dayofweek is compared directly with Calendar.DAY_OF_WEEK, so it must use the same
            // numbering, 1 for Sunday through 7 for Saturday.
            int dayOfWeek = cursor.getInt(cursor.getColumnIndex("dayofweek"));
            nextAlarm.set(Calendar.HOUR_OF_DAY, hour);
            nextAlarm.set(Calendar.MINUTE, minutes);
            // Worked case: at Wednesday (4) 10:30, a Monday (2) 09:00 slot gives 2 + 7 - 4 = 5
            // days ahead, a Wednesday 11:00 slot gives 0 days, and a Wednesday 10:30 slot gives 7.
            // Adding to DAY_OF_MONTH rolls into the next month or year as needed.
            int currentDay = nextAlarm.get(Calendar.DAY_OF_WEEK);
            // The hour and minutes are compared; a same-day schedule already passed or due in the
            // current minute moves to next week.
            int currentHour = now.get(Calendar.HOUR_OF_DAY);
            // move to the scheduled day, next week if it has already passed
            nextAlarm.add(Calendar.DAY_OF_MONTH,
                    (currentDay > dayOfWeek || currentDay == dayOfWeek && (currentHour > hour
                            || currentHour == hour && now.get(Calendar.MINUTE) >= minutes)
                            ? dayOfWeek + 7 : dayOfWeek) - currentDay);
            long currentTime = now.getTimeInMillis();
            long nextAlarmTime = nextAlarm.getTimeInMillis();
            String currentDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)
                    .format(Long.valueOf(currentTime));
            String nextAlarmDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)
                    .format(Long.valueOf(nextAlarmTime));
            // delay is the wall-clock gap. Adding it to elapsedRealtime converts it to the elapsed
            // clock that the alarm uses, so later wall-clock changes do not move the alarm. E.g. a
            // 5-day gap logs 7200 minutes.
            long delay = nextAlarmTime - currentTime;
            Logger.log("NotificationsEngine: [CurrDate: " + currentDate + "] [NextAlarmDate: " + nextAlarmDate + "]. ");
            Logger.log("NotificationsEngine: Next alarm set at " + delay / 60000L + " minutes]");
            Intent intent = new Intent(engine.getApplicationContext(), NotificationsTriggerListener.class);
            intent.setAction("com.ixvoza.vodafone360updates.notifications.action.SCHEDULED");
            // Request code 1 with FLAG_UPDATE_CURRENT yields the same pending intent on each call,
            // so AlarmManager.set replaces any earlier alarm instead of adding another.
            // ELAPSED_REALTIME does not wake the device; a due alarm is delivered when the device
            // next wakes.
            PendingIntent service = PendingIntent.getService(engine.getApplicationContext(), 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) engine.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                    delay + SystemClock.elapsedRealtime(), service);
            // stopSelf without a start id stops the service even if another start arrived in the
            // meantime.
            engine.stopSelf();
        } else {
            Logger.log("NotificationsEngine: There is no notification scheduled. Alarm will not be set and Notification Engine will be waken up by Agent's check for notifications. ");
            engine.stopSelf();
        }
        cursor.close();
    }

    /**
     * Returning null refuses binding; clients start the engine instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("NotificationsEngine: Binding with intent => " + intent.toString());
        return null;
    }

    /**
     * Called on platforms that predate onStartCommand. On newer ones the override below runs
     * instead, and it does not call the base method that would forward here.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        startNotificationThread(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startNotificationThread(intent);
        // START_REDELIVER_INTENT makes the system restart the service with the same intent if its
        // process is killed before the service stops, so a task may receive a start intent more
        // than once.
        return Service.START_REDELIVER_INTENT;
    }
}
