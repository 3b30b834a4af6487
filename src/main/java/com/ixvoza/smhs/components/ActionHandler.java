package com.ixvoza.smhs.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.dboard.DboardCallctcEvent;
import com.ixvoza.smhs.events.dboard.DboardCallsmsEvent;
import com.ixvoza.smhs.events.dboard.DboardCallurlEvent;
import com.ixvoza.smhs.events.dboard.DboardCallvideoEvent;
import com.ixvoza.smhs.events.dboard.DboardInstallEvent;
import com.ixvoza.smhs.events.dboard.DboardRunEvent;
import com.ixvoza.smhs.events.dboard.DboardUpdtEvent;
import com.ixvoza.smhs.events.top4.Top4InstallEvent;
import com.ixvoza.smhs.events.top4.Top4RunEvent;
import com.ixvoza.smhs.events.top4.Top4UpdtEvent;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;
import com.ixvoza.smhs.support.PackageUtils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Action handler component
 */
public class ActionHandler {

    /**
     * Captures the body value after "?" or "&", up to the next "&". The leading ".*" is greedy, so
     * the last body parameter wins, and a line break in the URL stops the match. Example:
     * "sms:600?body=Hi%20there&x=1" captures "Hi%20there".
     */
    private static final Pattern bodyPattern = Pattern.compile(".*(?:\\?|\\&)body=([^\\&]*).*");
    /**
     * Phase 1 members
     */
    private int actionId;
    private String name;
    private final String actionUrl;

    private final String fetchUrl;

    /**
     * Every descriptor build first resets this to false. It becomes true only when the package
     * manager reports the package present, whether enabled or not, so read it after
     * resolveDescriptor.
     */
    boolean packageInstalled = false;

    protected ActionDescriptor descriptor;

    /**
     * Phase 2 members
     */
    private String module;
    private String label;
    private String subtitle;
    private boolean visible;
    private boolean enabled;

    /**
     * Phase control {0 -> Phase 1, 1 -> Phase 2}
     */
    private int mode;

    /**
     * Common members
     */
    protected Context context;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Class constructor for phase 1.
     */
    public ActionHandler(Context context, int actionId, String name, String actionUrl, String fetchUrl) {
        new DashboardWidget();
        this.context = context;
        this.actionId = actionId;
        this.name = name;
        this.actionUrl = actionUrl;
        this.fetchUrl = fetchUrl;
        this.mode = 0;
    }

    /**
     * Class constructor for phase 2.
     */
    public ActionHandler(Context context, String actionUrl, String fetchUrl, String module, String label, String subtitle, boolean visible, boolean enabled) {
        this.context = context;
        this.actionUrl = actionUrl;
        this.fetchUrl = fetchUrl;
        this.module = module;
        this.label = label;
        this.subtitle = subtitle;
        this.visible = visible;
        this.enabled = enabled;
        this.mode = 1;
    }

    public boolean isPackageInstalled() {
        return packageInstalled;
    }

    /**
     * Alternative constructor for reuse with widget processing.
     */
    public ActionHandler(Context context, DashboardWidget widget) {
        // Widget fields map in this order: tag to actionUrl, category to fetchUrl, key to module,
        // source to label, url to subtitle, clickable to visible and hidden to enabled. buildEvent
        // copies them back with the same mapping.
        this(context, widget.getTag(), widget.getCategory(), widget.getKey(), widget.getSource(), widget.getUrl(), widget.isClickable(), widget.isHidden());
    }

    /**
     * Launches the activity or the fetchUrl depending on the use case.
     */
    public void perform(BaseEvent.ViewType viewType) {
        Logger.info("Performing action on module [%s]", module);

        // Resolve the launch action for the current module.
        resolveDescriptor();

        // Nothing is launched and no event is recorded when no descriptor resolves. If the primary
        // intent has no activity, the fetchUrl is tried only when both links are non-empty, and a
        // second failure is only logged.
        try {
            if (descriptor != null) {
                createEventAndLaunch(descriptor, viewType);
            }

        } catch (ActivityNotFoundException e) {
            Logger.error("Activity not found", "f[%s] a[%s]\nLaunching fetchUrl action...", fetchUrl, actionUrl);
            if (actionUrl != null && !"".equals(actionUrl) && fetchUrl != null && !"".equals(fetchUrl)) {
                try {
                    createEventAndLaunch(buildFetchDescriptor(), viewType);
                } catch (ActivityNotFoundException e1) {
                    // If the activity is not found for failed intents, then terminate execution.
                    Logger.error("Activity not found for fetchUrl[%s]\nAborting launch action...", fetchUrl);
                }
            }
        } catch (SecurityException e) {
            // Permission failures are only logged, and no event is queued because addEvent runs
            // after the launch.
            Logger.error("Permission denied to deeplink f[%s] a[%s]", fetchUrl, actionUrl);
        }
    }

    /**
     * Resolve the action descriptor from the links. The
     * implementation of this method is tightly coupled to the fetchUrl and actionUrl of the object.
     */
    public void resolveDescriptor() {
        // Null and empty strings are treated the same for both links.
        if (fetchUrl == null || "".equals(fetchUrl)) {
            if (actionUrl == null || "".equals(actionUrl)) {
                // If both links are empty or null, there is no descriptor.
            } else {
                // If actionUrl is populated and fetchUrl is not, use a launch descriptor.
                descriptor = buildLaunchDescriptor();
            }
        } else if (actionUrl == null || "".equals(actionUrl)) {
            // If fetchUrl is populated and actionUrl is not, use an intent descriptor.
            descriptor = buildFetchDescriptor();
        } else {
            // If both links are populated, use a launch descriptor with the fetchUrl as a fallback.
            descriptor = buildLaunchDescriptorWithFallback();
        }
    }

    /**
     * Fetch actions are always type 1, which buildEvent records as an install event.
     */
    private ActionDescriptor buildFetchDescriptor() {
        packageInstalled = false;

        // Create an intent with the fetchUrl.
        return new ActionDescriptor(buildIntent(fetchUrl), null, 1);
    }

    private ActionDescriptor buildLaunchDescriptor() {
        packageInstalled = false;

        Uri uri = Uri.parse(actionUrl);
        ActionDescriptor actionDescriptor = null;

        try {
            // Check if the actionUrl is of launch scheme.
            if (!uri.getScheme().equals("launch")) {
                // If not, a standard intent with the actionUrl is enough.
                actionDescriptor = new ActionDescriptor(buildIntent(actionUrl), null, classifyAction(actionUrl));
            } else {

                // If it is of launch scheme, check if it's of packageid host.
                if (!uri.getHost().equals("packageid")) {
                    Logger.error("Wrong launch scheme: %s", actionUrl);
                    // The scheme is malformed or wrong; do nothing.
                } else {
                    // Get the package name and check if it's installed and enabled.
                    final Boolean enabled = PackageUtils.getPackageEnabled(context.getPackageManager(), uri.getLastPathSegment());

                    if (enabled == null) {
                        // If app is not installed, there is no descriptor.
                        Logger.info("App not installed: %s", uri.getLastPathSegment());
                    } else {
                        packageInstalled = true;
                        if (enabled) {
                            // If the app is enabled, create a descriptor to launch the app.
                            try {
                                // getLaunchIntentForPackage returns null for a package without a
                                // launcher activity. The exception from setFlags is then caught
                                // and no descriptor is produced.
                                Intent launchIntent =
                                        context.getPackageManager().getLaunchIntentForPackage(uri.getLastPathSegment());
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                actionDescriptor = new ActionDescriptor(launchIntent, uri.getLastPathSegment(), classifyAction(actionUrl));
                            } catch (Exception ex) {
                                // Failures querying the package manager leave no descriptor.
                            }
                        } else {
                            // If app is disabled, show the disabled message.
                            Logger.info("App is disabled: %s", uri.getLastPathSegment());
                            // Message descriptors carry no intent, so launchDescriptor shows the
                            // toast instead of starting anything.
                            actionDescriptor = new ActionDescriptor(R.string.info_diasable_toast, uri.getLastPathSegment(), classifyAction(actionUrl));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.info("Not valid actionUrl [%s]", actionUrl);
        }
        return actionDescriptor;
    }

    /**
     * This matches buildLaunchDescriptor except in two cases. A missing package falls back to the
     * fetchUrl as an install action (type 1), and an enabled package launches as type 0 rather
     * than being classified.
     */
    private ActionDescriptor buildLaunchDescriptorWithFallback() {
        packageInstalled = false;

        Uri uri = Uri.parse(actionUrl);
        ActionDescriptor actionDescriptor = null;

        try {
            // Check if the actionUrl is of launch scheme.
            if (!uri.getScheme().equals("launch")) {
                // If not, a standard intent with the actionUrl is enough.
                actionDescriptor = new ActionDescriptor(buildIntent(actionUrl), null, classifyAction(actionUrl));
            } else {

                // If it is of launch scheme, check if it's of packageid host.
                if (!uri.getHost().equals("packageid")) {
                    Logger.error("Wrong launch scheme: %s", actionUrl);
                    // The scheme is malformed or wrong; do nothing.

                } else {
                    // Get the package name and check if it's installed and enabled.
                    final Boolean enabled = PackageUtils.getPackageEnabled(context.getPackageManager(), uri.getLastPathSegment());

                    if (enabled == null) {
                        // If app is not installed, use the fetchUrl as fallback.
                        actionDescriptor = new ActionDescriptor(buildIntent(fetchUrl), uri.getLastPathSegment(), 1);
                    } else {
                        packageInstalled = true;
                        if (enabled) {
                            // If the app is enabled, create a descriptor to launch the app.
                            try {
                                Intent launchIntent =
                                        context.getPackageManager().getLaunchIntentForPackage(uri.getLastPathSegment());
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Type 0 is recorded as a run event.
                                actionDescriptor = new ActionDescriptor(launchIntent, uri.getLastPathSegment(), 0);

                            } catch (Exception ex) {
                                // Failures querying the package manager leave no descriptor.
                            }
                        } else {
                            // If app is disabled, show the disabled message.
                            Logger.info("App is disabled: %s", uri.getLastPathSegment());
                            actionDescriptor = new ActionDescriptor(R.string.info_diasable_toast, uri.getLastPathSegment(), classifyAction(actionUrl));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error("Exception with fetchUrl[%s] and/or actionUrl[%s]", fetchUrl, actionUrl);
        }
        return actionDescriptor;
    }

    /**
     * This does not resolve the descriptor itself, so call resolveDescriptor, perform or getIntent
     * first, otherwise the result is null. The event always uses the HTCFEED view type.
     */
    public BaseEvent createEvent(){
        return this.descriptor == null? null : buildEvent(descriptor.getActionType(), BaseEvent.ViewType.HTCFEED);
    }

    /**
     * Build an event from the action contents.
     */
    private BaseEvent buildEvent(final int type, final BaseEvent.ViewType viewType) {
        BaseEvent event = null;
        String session = DeviceInfo.getSessionId(context);

        // Build generic events for Phase 1.
        if (mode == 0) {
            // In phase 1, install (1) and update (2) events carry the fetchUrl, and every other
            // type records a run event with the actionUrl.
            switch (type) {
                case 1:
                    event = new Top4InstallEvent(session, viewType, actionId, name, fetchUrl);
                    break;
                case 2:
                    event = new Top4UpdtEvent(session, viewType, actionId, name, fetchUrl);
                    break;
                default:
                    event = new Top4RunEvent(session, viewType, actionId, name, actionUrl);
            }
        } else {
            // Build widget specific events for Phase 2.
            if (mode == 1 && this.module != null) {

                // Copies the fields back with the inverse of the widget constructor's mapping, so
                // a handler built from a widget reproduces an equivalent widget.
                DashboardWidget widget = new DashboardWidget();
                widget.setKey(module);
                widget.setSource(label);
                widget.setUrl(subtitle);
                widget.setTag(actionUrl);
                widget.setCategory(fetchUrl);
                widget.setClickable(visible);
                widget.setHidden(enabled);

                // Types come from classifyAction (0 and 3 to 6) or from the fetch paths (1). Any
                // unlisted value records a run event.
                switch (type) {
                    case 3:
                        event = new DboardCallctcEvent(session, viewType, widget);
                        break;
                    case 5:
                        event = new DboardCallvideoEvent(session, viewType, widget);
                        break;
                    case 6:
                        event = new DboardCallsmsEvent(session, viewType, widget);
                        break;
                    case 4:
                        event = new DboardCallurlEvent(session, viewType, widget);
                        break;
                    case 1:
                        event = new DboardInstallEvent(session, viewType, widget);
                        break;
                    case 2:
                        event = new DboardUpdtEvent(session, viewType, widget);
                        break;
                    default:
                        event = new DboardRunEvent(session, viewType, widget);
                }
            }
        }

        return event;
    }

    /**
     * Re-resolves on every call, which also overwrites descriptor and packageInstalled.
     */
    public Intent getIntent() {
        resolveDescriptor();
        return descriptor != null ? descriptor.getIntent() : null;
    }

    /**
     * Launches the intent contained in the given descriptor with optional event recording.
     */
    private void createEventAndLaunch(final ActionDescriptor ad, final BaseEvent.ViewType viewType) {
        Logger.info("Create Event And Launch Action: %s", ad);
        // The event is built before the launch but queued after it, so an exception thrown by the
        // launch leaves it unrecorded.
        BaseEvent event = buildEvent(ad.getActionType(), viewType);
        launchDescriptor(ad, event);
    }

    /**
     * Launches the intent or message contained by the action descriptor.
     */
    private void launchDescriptor(final ActionDescriptor ad, final BaseEvent event) {
        // A message takes precedence over the intent, and the event is still queued after a
        // message is shown.
        if(ad != null){
            final Intent i = ad.getIntent();

            if (ad.hasMessage()) {
                ad.showMessage(context);
            } else if (i != null) {
                startIntent(i);
            }

            if (event != null) {
                SmapiManager.addEvent(event);
            }
        }
    }

    private void startIntent(final Intent i) {
        // Intents aimed at the updates app are checked first. A missing or disabled app shows an
        // error toast, a valid entry opens its details screen, and anything else opens the app's
        // main screen.
        if (i != null && i.getComponent() != null && "com.ixvoza.vodafone360updates".equals(i.getComponent().getPackageName())) {
            // If target component is VFUpdates, verify that it's installed and enabled.
            final Boolean enabled = PackageUtils.getPackageEnabled(context.getPackageManager(),
                    "com.ixvoza.vodafone360updates");

            if (enabled == null || !enabled) {
                    Logger.info("VFUpdates is missing or disabled. App ID was: %s", i.getIntExtra("entryId", -1));
                    // If VFUpdates is disabled or missing, show the disabled message.
                    Navigation.runOnMainThread(context, R.string.error_updatesdisabled_text);
            } else {

                // This is -1 when the intent has no entryId extra.
                int entryId = i.getIntExtra("entryId", -1);
                // If VFUpdates app entry is valid, launch details screen.
                if(PackageUtils.isEntryValid(context, entryId)) {
                    context.startActivity(i);
                } else {

                    // If the entry is invalid, launch application.
                    try {
                        Intent launchIntent = context.getPackageManager()
                                .getLaunchIntentForPackage("com.ixvoza.vodafone360updates");
                        // A null launch intent or a failed launch is swallowed, and the user sees
                        // nothing.
                        context.startActivity(launchIntent);
                    } catch (Exception ex) {
                        // Do not alert anyone, just swallow the exception.
                    }
                }
            }
        } else {
            // If the target package is not VFUpdates or there is no target package, try launching the intent.
            context.startActivity(i);
        }
    }

    /**
     * Returns null for a null action or an unparseable vfupdates link. setFlags replaces any
     * existing flags with NEW_TASK, which is needed when the context is not an activity.
     */
    private Intent buildIntent(final String action){
        Intent intent = null;

        if(action != null) {
            if (action.startsWith("vfupdates://")) {
                intent = buildVfUpdatesIntent(action);
            } else if (action.startsWith("tel:")) {
                // The number after "tel:" is re-encoded, so "tel:+34 600" becomes
                // "tel:%2B34%20600".
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + Uri.encode(action.substring(4))));
            } else if (action.startsWith("vfsms:") || action.startsWith("sms:")) {
                intent = buildSmsIntent(action);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
            }

            if(intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        return intent;
    }

    private Intent buildVfUpdatesIntent(final String action){
        Intent intent = null;
        try {
            Uri actionUri = Uri.parse(action);
            int appId = Integer.parseInt(actionUri.getLastPathSegment());
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.ixvoza.vodafone360updates", "com.ixvoza.vodafone360updates.activity.ApplicationDetails");
            intent.putExtra("entryId", appId);
        }catch(Exception e){
            Logger.logExceptionWithMessage(e, "Creating VFUpdates intent");
            intent = null;
        }
        return intent;
    }

    private Intent buildSmsIntent(final String action){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The full URI, including any body parameter, stays as the data. The decoded body is added
        // separately as the sms_body extra.
        intent.setData(Uri.parse(action));
        Logger.info("SMS action Url: %s", action);

        Matcher m = bodyPattern.matcher(action);
        if (m.matches()) {
            // There is a body in the uri.
            String extractedBody = m.group(1);
            try {
                // URLDecoder turns both "+" and "%20" into a space. A malformed escape throws, and
                // the extra is left out.
                String body = URLDecoder.decode(extractedBody, "utf-8");
                intent.putExtra("sms_body", body);

            } catch (Exception e) {
                Logger.logExceptionWithMessage(e, "Error while parsing the body of the SMS");
            }
        }

        return intent;
    }

    /**
     * Video hosts must be tested before the generic http check, and only the exact hosts listed
     * count as video. Anything else, including launch links, is 0.
     */
    private int classifyAction(final String actionUrl) {
        if (actionUrl.startsWith("tel:"))
            return 3;
        if (actionUrl.startsWith("http://www.youtube.com") || actionUrl.startsWith("https://www.youtube.com") || actionUrl.startsWith("http://vimeo.com") || actionUrl.startsWith("https://vimeo.com"))
            return 5;
        if (actionUrl.startsWith("http://") || actionUrl.startsWith("https://"))
            return 4;
        if (actionUrl.startsWith("vfsms:") || actionUrl.startsWith("sms:"))
            return 6;
        return 0;
    }

    /**
     * This is -1 when no descriptor has been resolved.
     */
    public int getActionType() {
        return descriptor != null?
                descriptor.getActionType() : -1;
    }
    public final String getActionUrl(){return actionUrl;}
    public final String getFetchUrl(){return fetchUrl;}
}
