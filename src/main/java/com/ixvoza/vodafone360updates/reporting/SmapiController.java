/*
 * Turns app activity into SMAPI reporting events and posts each one asynchronously through SecLib.
 * A single process-wide instance is created by initialize and read by getInstance, and initSmapi
 * configures SecLib, which the event threads then call. Every event is built through newEvent,
 * which lazily builds the shared User on first use; the send methods then add a context of
 * settings and, in most cases, a screen, often the conversation too, before postEvent hands the
 * event to its own SmapiEventThread. The User and its channel fields are shared mutable state
 * guarded by the instance lock, and the update methods only take effect once that user exists.
 */
package com.ixvoza.vodafone360updates.reporting;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.urbanairship.ay;
import com.ixvoza.lib.sec.Environment;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;
import com.ixvoza.vodafone360updates.reporting.entities.SmapiEvent;
import com.ixvoza.vodafone360updates.reporting.entities.context.EventContext;
import com.ixvoza.vodafone360updates.reporting.entities.context.Screen;
import com.ixvoza.vodafone360updates.reporting.entities.context.Settings;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;
import com.ixvoza.vodafone360updates.reporting.entities.user.Channel;
import com.ixvoza.vodafone360updates.reporting.entities.user.Identifier;
import com.ixvoza.vodafone360updates.reporting.entities.user.User;
import com.ixvoza.vodafone360updates.reporting.entities.user.conversation.Conversation;
import com.ixvoza.vodafone360updates.reporting.entities.user.conversation.ConversationLabel;
import com.ixvoza.vodafone360updates.reporting.events.ClientOpenedEvent;
import com.ixvoza.vodafone360updates.reporting.events.DownloadAppEvent;
import com.ixvoza.vodafone360updates.reporting.events.ElementShownEvent;
import com.ixvoza.vodafone360updates.reporting.events.ElementTouchEvent;
import com.ixvoza.vodafone360updates.reporting.events.HeartBeatEvent;
import com.ixvoza.vodafone360updates.reporting.events.HttpErrorEvent;
import com.ixvoza.vodafone360updates.reporting.events.HttpsValidationErrorEvent;
import com.ixvoza.vodafone360updates.reporting.events.InstallAppEvent;
import com.ixvoza.vodafone360updates.reporting.events.InstalledAppDataEvent;
import com.ixvoza.vodafone360updates.reporting.events.PolluxEvent;
import com.ixvoza.vodafone360updates.reporting.events.PushCommandEvent;
import com.ixvoza.vodafone360updates.reporting.events.TcAcceptedEvent;
import com.ixvoza.vodafone360updates.reporting.events.UARegistrationEvent;
import com.ixvoza.vodafone360updates.reporting.events.UninstallAppEvent;
import com.ixvoza.vodafone360updates.reporting.events.UpdateAppEvent;
import com.ixvoza.vodafone360updates.reporting.events.VodafoneIdEvent;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.EnvironmentConfig;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.PackageManagerUtils;
import com.ixvoza.vodafone360updates.utils.AppLog;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Builds SMAPI reporting events and hands them to SecLib. Owns the {@link User}
 * attached to every event and a {@link Conversation}, and exposes typed helpers
 * that each build and post one kind of event.
 */
public class SmapiController {

    /**
     * Screen label and version used when no real screen is known; currentScreen also falls back to
     * it when the application reports an empty label.
     */
    private static final String DEFAULT_SCREEN = "none";

    /**
     * Process-wide singleton; stays null until initialize runs, so getInstance returns null before
     * that.
     */
    private static SmapiController instance = null;

    private Context context;
    /**
     * Built lazily by ensureUser on the first event and then reused, so every event refers to the
     * same User object, which the update methods change in place.
     */
    private User user;
    /**
     * Created eagerly, unlike the user; events that include a conversation take whatever
     * renewIfExpired returns at build time.
     */
    private Conversation conversation;

    private SmapiController(Application context) {
        this.context = context;
        this.conversation = new Conversation(context);
        setIdentifier(EnvironmentConfig.getEnvironment().name());
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls keep the first
     * instance and ignore their argument.
     */
    public static synchronized void initialize(Application context) {
        if (instance == null) {
            instance = new SmapiController(context);
        }
    }

    public static SmapiController getInstance() {
        return instance;
    }

    /**
     * A failure inside SecLib setup is logged and swallowed, so the app keeps running and the
     * initializing message below is still logged.
     */
    public void initSmapi(Environment environment) {
        // True for every environment except PROD.
        boolean verbose = environment == Environment.REFERENCE ||
                environment == Environment.DEV_QA ||
                environment != Environment.PROD;

        try {
            SecLib.initWithAppId(context, environment, null, null, verbose, true, "com.ixvoza.startone");
            // Runs only after initWithAppId returns; if that throws, this call is skipped as well.
            SecLib.setDisabledFields(true, true, true, true);
        } catch (Exception ex) {
            logError("Caught exception(" + ex + ") message(" + ex.getMessage() + ")", ex);
        }

        logMessage("Initializing SMAPI with " + environment + " environment");
    }

    /** Lazily builds the user attached to every event. */
    private synchronized void ensureUser() {
        if (user == null) {
            user = new User();
            user.setIdentifier(new Identifier(context));
            user.setChannel(new Channel(context));

            // These run after user is assigned because each of them returns without effect while
            // user is null.
            updateUserFlag();
            updateGmsPresence();
            updateChannelId();
        }
    }

    /**
     * Copies the value from ay.m() into the channel's uaVersion; does nothing before the user and
     * channel exist.
     */
    public synchronized void updateChannelId() {
        if (user != null && user.getChannel() != null) {
            user.getChannel().setUaVersion(ay.m());
        }
    }

    /**
     * Stores the version name that PackageManagerUtils reports for the com.google.android.gms
     * package; does nothing until the user and channel exist.
     */
    public synchronized void updateGmsPresence() {
        if (user != null && user.getChannel() != null) {
            user.getChannel().setGmsVersion(PackageManagerUtils.getPackageVersionName(context, "com.google.android.gms"));
        }
    }

    /**
     * Stores terms acceptance on the channel as 1 when accepted and 0 otherwise.
     */
    public synchronized void updateUserFlag() {
        if (user != null) {
            user.getChannel().setTcAccepted(AppSettings.isTermsAndConditionsAccepted(context) ? 1 : 0);
        }
    }

    /**
     * Writes the given string to the channel's notificationId; a no-op before the user exists.
     */
    public synchronized void setIdentifier(String environment) {
        if (user != null) {
            user.getChannel().setNotificationId(environment);
        }
    }

    /**
     * Writes token to the channel's UA push registration token; a no-op until user and channel
     * exist.
     */
    public synchronized void setLocale(String token) {
        if (user != null && user.getChannel() != null) {
            user.getChannel().setUaPushRegtoken(token);
        }
    }

    /**
     * Sets the label on the shared conversation that later events carry.
     */
    public synchronized void setConversationListener(Context context, ConversationLabel listener) {
        this.conversation.setLabel(listener);
    }

    /**
     * ensureUser runs first so the user is never null when attached.
     */
    private void attachUser(SmapiEvent event) {
        ensureUser();
        event.setUser(user);
    }

    /** Builds an event in the standard envelope: the user is always attached. */
    private SmapiEvent newEvent(Event body) {
        SmapiEvent event = new SmapiEvent();
        attachUser(event);
        event.setEvent(body);
        return event;
    }

    /**
     * Carries only device settings: no screen and no conversation.
     */
    public void sendHeartBeat() {
        SmapiEvent event = newEvent(new HeartBeatEvent());
        EventContext eventContext = new EventContext();
        eventContext.setSettings(new Settings(context));
        event.setContext(eventContext);
        postEvent(event);
    }

    public void sendClientOpened(long timeStamp, String entryPoint, String dialogId, String dialogVersion) {
        SmapiEvent smapiEvent;
        // A non-null entryPoint marks the open as coming from a notification and is passed along;
        // null means the app icon, with no entry point.
        if (entryPoint != null)
            smapiEvent = newEvent(new ClientOpenedEvent(timeStamp, "notification", entryPoint));
        else
            smapiEvent = newEvent(new ClientOpenedEvent(timeStamp, "app-icon", null));

        EventContext eventContext = new EventContext();
        eventContext.setSettings(new Settings(context));
        // Unlike most events, the screen here comes from the caller's dialogId and dialogVersion
        // rather than the application's current screen.
        eventContext.setScreen(new Screen(context, dialogId, dialogVersion));

        smapiEvent.setContext(eventContext);
        smapiEvent.setConversation(conversation.renewIfExpired(context));

        postEvent(smapiEvent);
    }

    public void sendNetworkStatus(boolean tcAccepted, boolean smsTrigger) {
        // Refreshes the terms flag first so the user attached below reflects the current setting;
        // if the user is not built yet, newEvent builds it and sets the flag itself.
        this.updateUserFlag();

        SmapiEvent event = newEvent(new TcAcceptedEvent(tcAccepted, smsTrigger));
        EventContext eventContext = new EventContext();
        eventContext.setSettings(new Settings(context));
        event.setContext(eventContext);
        postEvent(event);
    }

    public void sendUaRegistration(String language, String countryCode, String timezone) {
        SmapiEvent event = newEvent(new UARegistrationEvent(language, countryCode, timezone));
        event.setContext(buildContext());
        event.setConversation(conversation.renewIfExpired(context));
        postEvent(event);
    }

    /**
     * Same as sendUaRegistration with a null timezone.
     */
    public void sendUaRegistrationSimple(String language, String countryCode) {
        sendUaRegistration(language, countryCode, null);
    }

    /**
     * Returns false without sending when the client registry has no application items; otherwise
     * sends one event and returns true.
     */
    public boolean sendInstalledApps() {
        List<ApplicationCatalogueItem> installedApps = ((HugoApplication) context.getApplicationContext()).getClientRegistry().getApplicationItems();

        if (installedApps == null || installedApps.isEmpty()) {
            return false;
        }

        List<HashMap<String, String>> packages = new ArrayList<>();

        for (ApplicationCatalogueItem installedApp : installedApps) {
            // Items whose package info comes back null are left out, so the list can be shorter
            // than the registry or even empty; for example three registry items with one not found
            // give two entries, and the event is still sent.
            PackageInfo packageInfo = ApplicationUtils.getPackageInfo3((Application) context, installedApp.getPackageName());

            if (packageInfo != null) {
                // versionCode is sent as its decimal string, so 42 becomes "42".
                String versionCode = String.valueOf(packageInfo.versionCode);
                String version = Helper.toStringOrEmpty((Object) packageInfo.versionName);

                HashMap<String, String> installedAppEntry = new HashMap<>();
                installedAppEntry.put("displayName", installedApp.getDisplayName());
                installedAppEntry.put("version", version);
                installedAppEntry.put("versionCode", versionCode);
                installedAppEntry.put("packageName", installedApp.getPackageName());
                packages.add(installedAppEntry);
            }
        }

        SmapiEvent event = newEvent(new InstalledAppDataEvent(packages));
        EventContext eventContext = new EventContext();
        eventContext.setSettings(new Settings(context));
        // No current screen is read here; both screen fields are "none".
        eventContext.setScreen(new Screen(context, DEFAULT_SCREEN, DEFAULT_SCREEN));
        event.setContext(eventContext);
        postEvent(event);

        return true;
    }

    /**
     * Posts an element-touch event with itemUid as sourceId, downloadURL as sourceType and
     * triggerType as label; application and commandId are null.
     */
    public void sendAppDownloadSimple(String itemUid, String downloadURL, String triggerType) {
        sendElementTouch(itemUid, downloadURL, triggerType, null, null);
    }

    public void sendElementShown(String type, String label, String subType) {
        sendElementShownDetail(type, label, subType, null, null);
    }

    /**
     * Carries only the user and the body, with no context or conversation.
     */
    public void sendFinalDialogShown(String packageName) {
        SmapiEvent event = newEvent(new ElementShownEvent("screen", "sw-final-dialog", null, packageName, null));
        postEvent(event);
    }

    public void sendScreenShown(String label) {
        // Like sendFinalDialogShown, no context or conversation is attached.
        SmapiEvent event = newEvent(new ElementShownEvent("screen", label, null, null, null));
        postEvent(event);
    }

    public void sendButtonTouch(String target, String packageName) {
        BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
        // Runs before the touch event is built, whose context reads the application's current
        // screen.
        baseApplication.onScreenShown("sw-final-dialog-screen", false);
        // The arguments go into sendElementTouchDetail's sourceId, sourceType, label and application
        // slots in that order, so "button" is sent as the sourceId.
        sendElementTouchDetail("button", target, null, packageName);
    }

    public void sendElementShownDetail(String type, String label, String subType, String packageName, String commandId) {
        SmapiEvent event = newEvent(new ElementShownEvent(type, label, subType, packageName, commandId));
        // Attaches both the conversation and the current-screen context.
        event.setConversation(conversation.renewIfExpired(context));
        event.setContext(buildContext());
        postEvent(event);
    }

    public void sendHttpError(String url, String method, String statusLine, boolean isFile, String caller) {
        SmapiEvent event = newEvent(new HttpErrorEvent(url, method, statusLine, isFile, caller));
        event.setContext(buildContext());
        event.setConversation(conversation.renewIfExpired(context));
        postEvent(event);
    }

    public void sendHttpsValidationError(boolean hasPinnedCertificates, String certificateHashes,
                                         String exceptionMessage, Set<String> pinnedHosts, Set<String> serverPinnedHosts,
                                         Date tcpPinnedLastErrorTime) {
        SmapiEvent event = newEvent(new HttpsValidationErrorEvent(hasPinnedCertificates, certificateHashes,
                exceptionMessage, pinnedHosts, serverPinnedHosts, tcpPinnedLastErrorTime));
        event.setContext(buildContext());
        event.setConversation(conversation.renewIfExpired(context));
        postEvent(event);
    }

    public void sendAppDownload(InstallationInfo info, InstallationError error) {
        // Goes through the same filtering and status mapping as the other lifecycle events,
        // reported as app_download.
        sendAppEvent("app_download", info, error);
    }

    public void sendVodafoneId(String identifier) {
        SmapiEvent event = newEvent(new VodafoneIdEvent(identifier));
        event.setConversation(conversation.renewIfExpired(context));
        event.setContext(buildContext());
        postEvent(event);
    }

    public void sendAppDownloadDetail(String itemUid, String downloadURL, String triggerType,
                                      String result, InstallationError error) {
        // Builds a fresh InstallationInfo from the arguments; result is stored as packageName,
        // which becomes the reported package unless installedPackageName is set.
        InstallationInfo info = new InstallationInfo();
        info.itemUid = itemUid;
        info.url = downloadURL;
        info.triggerType = triggerType;
        info.packageName = result;
        sendAppEvent("app_download", info, error);
    }

    public void sendAppUninstall(InstallationInfo info, InstallationError error) {
        sendAppEvent("app_uninstall", info, error);
    }

    /** Routes one installation result to the matching event type based on {@code isUninstall}/{@code isUpdate}. */
    public void sendAppInstallResult(InstallationInfo info, InstallationError error) {
        // Uninstall is checked first, so info with both isUninstall and isUpdate set is reported
        // as app_uninstall.
        if (info.isUninstall) {
            sendAppEvent("app_uninstall", info, error);
        } else if (info.isUpdate) {
            sendAppEvent("app_update", info, error);
        } else {
            sendAppEvent("app_install", info, error);
        }
    }

    /**
     * Maps one installation lifecycle to its SMAPI type and a normalized status label. Silent
     * operations and setup-wizard installs are not reported; a null error means success.
     */
    private void sendAppEvent(String type, InstallationInfo info, InstallationError error) {
        // info is dereferenced here, so it must be non-null.
        if (info.isSilent || "setup_wizard".equals(info.triggerType)) {
            return;
        }

        // Treating null as NONE lets the switch below map it to success.
        InstallationError effectiveError =  (error == null ) ? InstallationError.NONE : error;

        String status;
        switch (effectiveError) {
            case NONE:
                status = "success";
                break;
            case MEMORY_ERROR:
                status = "error_memory";
                break;
            case BATTERY_ERROR:
                status = "error_battery";
                break;
            case DOWNLOAD_ERROR:
                // Within DOWNLOAD_ERROR, invalidSignature wins over httpError: with both true the
                // status is error_signature, with only httpError true it is error_http, and with
                // neither it is the lowercased toString() of the error.
                if (info.invalidSignature) {
                    status = "error_signature";
                } else {
                    status = info.httpError ? "error_http" : effectiveError.toString().toLowerCase();
                }
                break;
            case GENERAL_ERROR:
            case INSTALL_ERROR:
            case INVALID_APPLICATION:
                // These statuses are the lowercased toString() of the error value.
                status = effectiveError.toString().toLowerCase();
                break;
            default:
                // Any other error value sends nothing.
                return;
        }

        // Prefer installedPackageName when set; otherwise use packageName.
        String downloadURL = info.url;
        String triggeredBy = info.triggerType;
        String resultPackageName = (info.installedPackageName == null) ? info.packageName : info.installedPackageName;
        String conversationUid = info.sessionId;

        // sessionId is forwarded as the conversation uid in the event's source.
        dispatchAppEvent(type, info.itemUid, status, downloadURL, triggeredBy, resultPackageName, conversationUid);
    }

    /** Builds the app-lifecycle SMAPI event (install/update/uninstall/download) with its source, context and conversation. */
    private void dispatchAppEvent(String type, String itemUid, String status, String downloadURL, String triggeredBy,
                                  String resultPackageName, String conversationUid) {
        SmapiEvent event;
        // Only the four known types build an event; any other type returns without posting.
        switch (type) {
            case "app_download":
                event = newEvent(new DownloadAppEvent(status, triggeredBy));
                break;
            case "app_install":
                event = newEvent(new InstallAppEvent(status, triggeredBy));
                break;
            case "app_update":
                event = newEvent(new UpdateAppEvent(status, triggeredBy));
                break;
            case "app_uninstall":
                event = newEvent(new UninstallAppEvent(status, triggeredBy));
                break;
            default:
                return;
        }
        // getEvent() returns the body that newEvent just set, so the source lands on that body.
        event.getEvent().setSource(new Source(itemUid, triggeredBy, downloadURL, resultPackageName, conversationUid));

        EventContext eventContext = new EventContext();
        eventContext.setSettings(new Settings(context));
        // The three known trigger values, compared case-insensitively, pin a fixed screen label;
        // any other value, including null, uses the application's current screen.
        if ("triggered_by_app_detail_page_button_tab".equalsIgnoreCase(triggeredBy)) {
            eventContext.setScreen(new Screen(context, "application-details-screen", DEFAULT_SCREEN));
        } else if ("triggered_by_dashboard_button_tab".equalsIgnoreCase(triggeredBy)) {
            eventContext.setScreen(new Screen(context, "subcategory-list-screen", DEFAULT_SCREEN));
        } else if ("triggered_by_self_update_dialog".equalsIgnoreCase(triggeredBy)) {
            eventContext.setScreen(new Screen(context, "self-update-dialog-screen", DEFAULT_SCREEN));
        } else {
            eventContext.setScreen(currentScreen());
        }
        event.setContext(eventContext);

        event.setConversation(conversation.renewIfExpired(context));

        postEvent(event);
    }

    public void sendElementTouchDetail(String sourceId, String sourceType, String label, String application) {
        // Same as sendElementTouch with a null commandId.
        sendElementTouch(sourceId, sourceType, label, application, null);
    }

    public void sendElementTouch(String sourceId, String sourceType, String label, String application, String commandId) {
        // Carries the current-screen context but no conversation.
        SmapiEvent event = newEvent(new ElementTouchEvent(sourceId, sourceType, label, application, commandId));
        event.setContext(buildContext());
        postEvent(event);
    }

    public void sendPolluxFeedback(String triggerType, String itemUid, String action) {
        // The arguments go into sendPollux after the type in the order triggerType, itemUid,
        // action, filling its itemUid, appName and source slots.
        sendPollux("pollux_feedback", triggerType, itemUid, action);
    }

    public void sendPolluxSubmit(String triggerType, String itemUid, String action) {
        sendPollux("pollux_submit", triggerType, itemUid, action);
    }

    private void sendPollux(String type, String itemUid, String appName, String source) {
        SmapiEvent event = newEvent(new PolluxEvent(type, itemUid, appName, source));
        event.setContext(buildContext());
        postEvent(event);
    }

    public void sendNotificationNotAccepted(String label) {
        // Posts an element touch with sourceId notification, sourceType
        // tc_final_reminder_not_accepted and the given label.
        sendAppDownloadSimple("notification", "tc_final_reminder_not_accepted", label);
    }

    public void sendRemindLater(String label) {
        // Posts an element touch with sourceId notification, sourceType tc_reminder_remind_later
        // and the given label.
        sendAppDownloadSimple("notification", "tc_reminder_remind_later", label);
    }

    public void sendPushCommandError(String type, String message, String error) {
        // Tags the body push_command_error; sendPushCommand below uses push_command and passes an
        // extra field.
        SmapiEvent event = newEvent(new PushCommandEvent("push_command_error", type, message, error));
        event.setContext(buildContext());
        postEvent(event);
    }

    public void sendPushCommand(String type, String message, String subtype, String label) {
        SmapiEvent event = newEvent(new PushCommandEvent("push_command", type, message, subtype, label));
        event.setContext(buildContext());
        postEvent(event);
    }

    /**
     * Settings plus the application's current screen, the context most events share.
     */
    private EventContext buildContext() {
        EventContext eventContext = new EventContext();
        eventContext.setSettings(new Settings(context));
        eventContext.setScreen(currentScreen());
        return eventContext;
    }

    private Screen currentScreen() {
        BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
        String screenLabel = baseApplication.getCurrentScreen();
        // TextUtils.isEmpty is true for null or empty text, so both fall back to none.
        if (TextUtils.isEmpty(screenLabel)) {
            screenLabel = DEFAULT_SCREEN;
        }
        return new Screen(context, screenLabel, DEFAULT_SCREEN);
    }

    private void postEvent(SmapiEvent smapiEvent) {
        // Each event gets its own thread, so this returns before the event is sent and events
        // posted in a row may reach SecLib in any order.
        SmapiEventThread thread = new SmapiEventThread(this, smapiEvent);
        thread.start();
    }

    /**
     * Prefixes the message with getTag(), giving for example "SmapiController: Initializing SMAPI
     * with ...", before handing it to AppLog.
     */
    protected void logMessage(String msg) {
        String logTag = getTag();
        StringBuilder message = new StringBuilder();
        message.append(logTag);
        message.append(": ");
        message.append(msg);

        AppLog.log(message.toString());
    }

    protected void logError(String msg, Exception ex) {
        // Logs the text and then the exception as two separate AppLog calls.
        logMessage(msg);
        AppLog.log(ex);
    }

    /**
     * Overridable so a subclass can change the log prefix.
     */
    protected String getTag() {
        return "SmapiController";
    }
}
