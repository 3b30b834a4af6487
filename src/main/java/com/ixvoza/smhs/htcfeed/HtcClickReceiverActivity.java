/*
 * Turns a click on a feed story into an app launch. The static wrapIntent factories build a
 * wrapper intent addressed to this activity, and onCreate and onNewIntent hand each arriving
 * intent to a fresh LaunchIntentTask. That task calls processIntent off the main thread and then
 * starts the result. processIntent either unwraps a ready Intent extra or, given only a module id,
 * loads the module, checks its rules and builds the launch intent plus a tracking event through
 * ActionHandler. The event gets a view name and is queued on SmapiManager only when there is an
 * intent to launch.
 */
package com.ixvoza.smhs.htcfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.network.HttpDetailException;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;

public class HtcClickReceiverActivity extends Activity {

    /**
     * Extra keys shared by the wrapIntent factories and processIntent; a wrapper is only
     * understood when both sides use the same key.
     */
    private static final String WRAPPED_ACTION_URL = "wrapped_action_url";
    private static final String WRAPPED_FETCH_URL = "wrapped_fetch_url";
    private static final String WRAPPED_INTENT = "wrapped_intent";
    private static final String WRAPPED_MODULEID = "wrapped_moduleid";
    private static final String WRAPPED_VIEW_FOR_EVENT = "wrapped_view_for_events";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the first intent down the same path as later ones, so both are handled alike.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Each intent gets its own task, since an AsyncTask can be executed only once.
        new LaunchIntentTask(this).execute(new Intent[] {intent});
    }

    /**
     * Called from the background task. Returns null when the intent is null, has no module id, or
     * names a module that is missing or fails its rules.
     */
    protected Intent processIntent(Intent intent) throws HttpDetailException {
        Intent launchIntent = null;
        Parcelable wrappedIntent;
        BaseEvent fetchEvent = null;
        if (intent != null) {
            String moduleId = intent.getStringExtra(WRAPPED_MODULEID);
            wrappedIntent = intent.getParcelableExtra(WRAPPED_INTENT);
            String viewName = intent.getStringExtra(WRAPPED_VIEW_FOR_EVENT);
            if (TextUtils.isEmpty(viewName))
                viewName = BaseEvent.getViewTypeSmapiString(ViewType.HTCFEED);
            boolean receivedData = true;
            // A module id is required even when an Intent is wrapped; without one nothing is
            // launched.
            if (TextUtils.isEmpty(moduleId)) {
                Logger.warn("Received a wrapped intent that does not wrap an intent nor a module id");
                receivedData = false;
            }
            if (receivedData) {
                // instanceof is false for a null extra, so a wrapper without an intent falls
                // through to resolving the module.
                if (wrappedIntent instanceof Intent)
                    launchIntent = (Intent)wrappedIntent;
                else {
                    // no wrapped intent: resolve the module and build its launch intent
                    long startTime = VariableStore.getLongVariable(getApplicationContext(), "clientfirststarttime", 0L);
                    // The stored service usages, the roaming state and the first-start time (0
                    // when never stored) are what matchesRules checks the module against.
                    ModuleRecord[] allModules = DashboardQueries.getServiceUsages(getApplicationContext(),
                            "filter");
                    DashboardWidget module = DashboardQueries.getModule(getApplicationContext(), moduleId);
                    if (module != null && module.matchesRules(allModules, DeviceInfo.isInternationalRoaming(getApplicationContext()),
                            Long.valueOf(startTime))) {
                        ActionHandler actionHandler = new ActionHandler(getApplicationContext(), module);
                        launchIntent = actionHandler.getIntent();
                        // Only this branch creates an event; a wrapped Intent launches without
                        // one.
                        fetchEvent = actionHandler.createEvent();
                        Logger.info("LaunchIntent: actionUrl[" + module.getTag() + "] fetchUrl["
                                + module.getCategory() + "]");
                    } else {
                        Logger.info("Module " + moduleId + " not found");
                        launchIntent = null;
                    }
                }
                if (launchIntent != null) {
                    if (fetchEvent != null) {
                        fetchEvent.setView(viewName);
                        SmapiManager.addEvent(fetchEvent);
                    }
                    Logger.info("Firing intent launchIntent[" + launchIntent + "] dataString["
                            + launchIntent.getDataString() + "]");
                }
            }
        } else {
            Logger.warn("Wrapped intent not found");
            launchIntent = null;
        }
        return launchIntent;
    }

    public static Intent wrapIntent(Context context, String moduleId, Intent intent, String viewTypeForEvents) {
        Intent wrapperIntent = new Intent(context, HtcClickReceiverActivity.class);
        wrapperIntent.putExtra(WRAPPED_MODULEID, moduleId);
        wrapperIntent.putExtra(WRAPPED_INTENT, intent);
        wrapperIntent.putExtra(WRAPPED_VIEW_FOR_EVENT, viewTypeForEvents);
        return wrapperIntent;
    }

    /**
     * A null intent makes processIntent resolve the module by its id.
     */
    public static Intent wrapIntent(Context context, String moduleId, String viewTypeForEvents) {
        return wrapIntent(context, moduleId, null, viewTypeForEvents);

    }

    /**
     * Used for feed stories: no intent is wrapped, so processIntent resolves the module by id,
     * while the URLs travel under their own keys.
     */
    public static Intent wrapIntent(Context context, String moduleId, String actionUrl, String fetchUrl,
            String viewTypeForEvents) {
        Intent wrapperIntent = new Intent(context, HtcClickReceiverActivity.class);
        wrapperIntent.putExtra(WRAPPED_MODULEID, moduleId);
        wrapperIntent.putExtra(WRAPPED_ACTION_URL, actionUrl);
        wrapperIntent.putExtra(WRAPPED_FETCH_URL, fetchUrl);
        wrapperIntent.putExtra(WRAPPED_VIEW_FOR_EVENT, viewTypeForEvents);
        return wrapperIntent;
    }

}
