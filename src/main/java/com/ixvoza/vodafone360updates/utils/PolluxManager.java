/*
 * Wraps the static HomeDocClient API for the app. initializePollux looks up the home link in the
 * database. If the link exists it initializes the client with that href, a log listener and a
 * caller-type header; otherwise it clears the client's data. The other public methods do nothing
 * until HomeDocClient reports itself initialized. showDialogIfConditionsMet then decides whether
 * to show the dialog fragment, tagged so that one instance at a time is added.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ixvoza.homedoc.HomeDocClient;
import com.ixvoza.homedoc.config.Item;
import com.ixvoza.homedoc.config.ItemType;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.fragment.pollux.PolluxDialogFragment;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages interactions with the Pollux library.
 */
public class PolluxManager {

    private static String logTag = "PolluxManager";

    /**
     * Initialize Pollux with a specific endpoint.
     */
    public void initializePollux(Context context) {
        PolluxLogListener polluxLogListener = new PolluxLogListener(this);
        logMessage("Initializing Pollux.");
        // context must be the BaseApplication instance; any other Context makes this cast throw
        // ClassCastException.
        Link entryLink = ((BaseApplication)context).getDatabaseController().getHomeLinkTableController()
                .getLinkByName("http://a42.ixvoza.com/rels/pollux/home");
        // The x-caller-type header value depends only on the build check: "snow" or "katniss".
        String sender = Helper.isSmhsBuild() ? "snow" : "katniss";
        Map<String, String> httpHeaders = new HashMap<>(1);
        httpHeaders.put("x-caller-type", sender);
        if (entryLink != null) {
            logMessage("Pollux being initialized with link: " + entryLink);
            HomeDocClient.init(context, polluxLogListener, entryLink.getHref(), null, httpHeaders);
        } else {
            logMessage("There's no Pollux link. Disable it.");
            // No init call is made in this branch.
            HomeDocClient.clearData(context);
        }
    }

    /**
     * Add a Pollux item into the FragmentManager for display.
     */
    public void showDialogIfConditionsMet(Activity activity) {
        Context applicationContext = activity == null ? null : activity.getApplicationContext();
        boolean polluxShouldShow = HomeDocClient.shouldShowItem(applicationContext)
                && NetworkUtils.isNetworkConnected(applicationContext);
        // Thanks to short-circuit evaluation, isFinishing runs only when a context was obtained,
        // so it is never called on a null activity.
        if (applicationContext == null
                || activity.isFinishing()
                || !HomeDocClient.isInitialized()
                || !polluxShouldShow) {
            logMessage("Pollux conditions have not been met yet.");
            return;
        }
        // A null active config means no item is eligible yet.
        Item eligibleItem = HomeDocClient.getActiveConfig(applicationContext);
        if (eligibleItem == null) {
            logMessage("Pollux conditions have not been met yet.");
            return;
        }
        logMessage("Conditions are met for item with type "
                + eligibleItem.getType() + " " + eligibleItem);

        // Items of type EMPTY pass the checks and are logged, but no dialog is shown.
        if (eligibleItem.getType() != ItemType.EMPTY) {
            // The activity must be a FragmentActivity for this cast to succeed.
            FragmentManager supportFragmentManager = ((FragmentActivity)activity)
                    .getSupportFragmentManager();

            // The tag check keeps a second dialog from being added while one is already in the
            // fragment manager.
            if (supportFragmentManager.findFragmentByTag("pollux_fragment") == null) {
                PolluxDialogFragment.newInstance().show(supportFragmentManager, "pollux_fragment");
            }
        }
    }

    /**
     * Mark that the user has performed an action that is tracked by Pollux.
     */
    public void incrementActions(Context context) {
        // Before initialization the user action is not recorded.
        if (HomeDocClient.isInitialized()) {
            logMessage("Incrementing pollux actions.");
            HomeDocClient.recordUserAction(context);
        }
    }

    /**
     * Fetch data from Pollux service.
     */
    public void syncPolluxData(Context context) {
        // Before initialization no refresh is requested.
        if (HomeDocClient.isInitialized()) {
            logMessage("Syncing Pollux data.");
            HomeDocClient.refreshData(context);
        }
    }

    private void logMessage(String message) {
        AppLog.i(logTag + ": " + message);
    }

}
