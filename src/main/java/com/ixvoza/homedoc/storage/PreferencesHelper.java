/*
 * Builds Preferences objects over a fresh DatabaseHelper and holds the key names that
 * HomeDocClient and DataRetrieveTask share. dumpPreferences reads every row once and writes them
 * all as one DEBUG log entry.
 */
package com.ixvoza.homedoc.storage;

import android.content.Context;
import android.util.Log;

import com.ixvoza.homedoc.Logger;

import java.util.Map;

public class PreferencesHelper {

    /**
     * Gets Preferences.
     *
     * @param context the context.
     * @return Preferences.
     */
    public static Preferences createPreferences(Context context) {
        // No database opens here; Preferences opens and closes it for each read or write.
        return new Preferences(new DatabaseHelper(context));
    }

    /**
     * Dumps preferences to the log.
     *
     * @param context the context.
     */
    public static void dumpPreferences(Context context) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> prefs = PreferencesHelper.createPreferences(context).getAll();

        for (Map.Entry<String, String> entry : prefs.entrySet()) {
            // Each entry becomes a "key: value" line, and a null value prints as "null".
            sb.append(entry.getKey())
                    .append(": ")
                    .append(entry.getValue())
                    .append("\n");
        }

        // Logger forwards this only when a listener is set; without one, the query above still
        // runs and its result is discarded.
        Logger.log(Log.DEBUG, "Preferences", sb.toString());
    }

    public static final String PREF_API_UUID = "api_uuid";
    public static final String PREF_HOME_DOC = "home_doc_url";
    public static final String PREF_USER_ACTIONS = "current_user_actions";
    public static final String PREF_ADDITIONAL_HEADERS = "additional_headers";
    public static final String PREF_USER_VOTE = "user_vote";
    public static final String PREF_ITEM_SHOWN_COUNT = "item_shown_count";
    public static final String PREF_TIME_LAST_ACTION_MILLIS = "time_last_action_millis";
    public static final String PREF_TIME_LAST_ITEM_SHOWN_MILLIS = "time_last_item_shown_millis";
}
