package com.ixvoza.homedoc;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoza.homedoc.config.Item;
import com.ixvoza.homedoc.net.PolluxClient;
import com.ixvoza.homedoc.storage.CookieDao;
import com.ixvoza.homedoc.storage.Preferences;
import com.ixvoza.homedoc.storage.PreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class HomeDocClient {

    /**
     * Gets the library version name.
     * @return the version name.
     */
    public static String getVersionName() {
        return "1.3.5";
    }

    /**
     * Gets the library version code.
     * @return the version code.
     */
    public static int getVersionCode() {
        return 135;
    }

    /**
     * Initializes the library.
     *
     * @param context the context.
     * @param logListener the log listener (can be null).
     * @param apiUrl the base API URL.
     * @param uuid the UUID (can be null).
     * @param additionalHeaders additional headers (can be null).
     */
    public static void init(Context context, LogListener logListener, String apiUrl,
                            UUID uuid, Map<String, String> additionalHeaders) {
        Preferences prefs = PreferencesHelper.createPreferences(context);
        // The URL must parse as an HttpUrl; null or unparseable input is rejected before any state
        // changes.
        if (apiUrl == null || HttpUrl.parse(apiUrl) == null) {
            throw new IllegalArgumentException("Bad API URL");
        }

        PolluxClient.reset();
        Logger.setListener(logListener);
        prefs.putString(PreferencesHelper.PREF_HOME_DOC, apiUrl);
        // Headers are stored as the string form of Headers.of(...); null removes nothing but stores a
        // null value.
        prefs.putString(PreferencesHelper.PREF_ADDITIONAL_HEADERS, additionalHeaders == null ? null :
                Headers.of(additionalHeaders).toString());
        // Must follow storing the home-doc URL, since setUuid reads it back to build the cookie's
        // domain.
        setUuid(context, uuid);

        // Not volatile, so another thread may see the update late.
        initialized = true;
    }

    /**
     * Gets whether the library is initialized.
     *
     * @return whether the library is initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Removes all configuration data.
     *
     * @param context the context.
     */
    public static void clearData(Context context) {
        // The UUID preference and stored cookies are kept; only the listed keys are removed.
        PolluxClient.reset();
        Preferences prefs = PreferencesHelper.createPreferences(context);
        prefs.remove(PreferencesHelper.PREF_HOME_DOC);
        prefs.remove(PreferencesHelper.PREF_ADDITIONAL_HEADERS);
        prefs.remove(PreferencesHelper.PREF_USER_ACTIONS);
        prefs.remove(PreferencesHelper.PREF_ITEM_SHOWN_COUNT);
        prefs.remove(PreferencesHelper.PREF_USER_VOTE);
    }

    /**
     * Sets UUID or generates UUID from device ID if null
     * @param uuid the UUID, can pass null to generate
     */
    public static void setUuid(Context context, UUID uuid) {
        if (uuid == null) {
            // ANDROID_ID is hashed into a name-based UUID, so the same device yields the same UUID
            // across installs of this library.
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                                                          Settings.Secure.ANDROID_ID);
            byte[] bytes = null;
            try {
                bytes = android_id.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                bytes = android_id.getBytes();
            }
            uuid = UUID.nameUUIDFromBytes(bytes);
        }
        PreferencesHelper.createPreferences(context).
                putString(PreferencesHelper.PREF_API_UUID, uuid.toString());
        // Throws if init has not stored a parseable home-doc URL first.
        HttpUrl apiUrl = HttpUrl.parse(PreferencesHelper.createPreferences(context).
                getString(PreferencesHelper.PREF_HOME_DOC));
        Cookie.Builder cookieBuilder = new Cookie.Builder().name("x-ssp-uuid").
                value(uuid.toString()).domain(apiUrl.host()).
                                                                 expiresAt(Long.MAX_VALUE).httpOnly();
        // Marks the cookie secure only when the API URL is HTTPS.
        if (apiUrl.isHttps()) cookieBuilder.secure();

        CookieDao.saveCookie(context, cookieBuilder.build());
    }

    /**
     * Refreshes data.
     *
     * @param context the context.
     */
    public static void refreshData(Context context) {
        if (HomeDocClient.isInitialized()) {
            DataRetrieveTask runnable = new DataRetrieveTask(context);
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Records a user action.
     *
     * @param context the context.
     */
    public static void recordUserAction(Context context) {
        // Once a vote is stored, actions are no longer counted.
        if (hasVoted(context)) {
            return;
        }

        Item config = Item.load(context);
        if (config != null) {
            Preferences prefs = PreferencesHelper.createPreferences(context);
            long currentTimeMillis = System.currentTimeMillis();
            int actions;

            // If the last action is older than the max window the count restarts at 1; otherwise
            // it increments. E.g. max 7 days, last action 8 days ago: count becomes 1.
            if (prefs.getLong(PreferencesHelper.PREF_TIME_LAST_ACTION_MILLIS) +
                    config.getMaxDaysMillis() < currentTimeMillis) {
                actions = 1;
            } else {
                actions = prefs.getInt(PreferencesHelper.PREF_USER_ACTIONS) + 1;
            }

            prefs.putInt(PreferencesHelper.PREF_USER_ACTIONS, actions);
            prefs.putLong(PreferencesHelper.PREF_TIME_LAST_ACTION_MILLIS,
                    currentTimeMillis);

            Logger.log(Log.INFO, "userAction", "new count: " + actions);
        }
    }

    /**
     * Checks whether should show the item.
     *
     * @param context the context.
     * @return {@code true} if should show the item, {@code false} otherwise.
     */
    public static boolean shouldShowItem(Context context) {
        PreferencesHelper.dumpPreferences(context);

        if (!hasVoted(context)) {
            Item item = Item.load(context);
            if (item != null) {
                Preferences prefs = PreferencesHelper.createPreferences(context);
                // A stale last action resets the count to 0 and returns false for this call even
                // if other conditions hold.
                if (prefs.getLong(PreferencesHelper.PREF_TIME_LAST_ACTION_MILLIS) +
                        item.getMaxDaysMillis() < System.currentTimeMillis()) {
                    // Written but not read again in this call; the next check sees 0.
                    prefs.putInt(PreferencesHelper.PREF_USER_ACTIONS, 0);
                } else if (isConfigValid(item) &&
                        isUnderShownLimit(prefs) &&
                        hasEnoughActions(prefs, item) &&
                        isTimeToShowItem(prefs, item)) {
                    Logger.log(Log.INFO, "checkConditions", "Satisfied");
                    return true;
                }
            }

            Logger.log(Log.INFO, "checkConditions", "Not satisfied");
        }

        return false;
    }

    private static boolean isConfigValid(Item config) {
        return config.getMinDaysMillis() >= 0 && config.getMaxDaysMillis() >= 0 &&
                config.getMinUserActionsSinceStatisticsReset() >= 0;
    }

    // An item is shown at most three times
    private static boolean isUnderShownLimit(Preferences prefs) {
        int itemsShown = prefs.getInt(PreferencesHelper.PREF_ITEM_SHOWN_COUNT);
        // A negative stored count also blocks showing.
        return itemsShown >= 0 && itemsShown < 3;
    }

    private static boolean hasEnoughActions(Preferences prefs, Item item) {
        int actions = prefs.getInt(PreferencesHelper.PREF_USER_ACTIONS);
        return actions >= item.getMinUserActionsSinceStatisticsReset();
    }

    private static boolean isTimeToShowItem(Preferences prefs, Item item) {
        // Default of -1 means an item never shown passes as soon as min days is under the current
        // time.
        long itemShownMillis = prefs.getLong(PreferencesHelper.PREF_TIME_LAST_ITEM_SHOWN_MILLIS,
                -1);
        // E.g. shown at t=1000 with min 500: the item is eligible only once now exceeds 1500.
        return itemShownMillis + item.getMinDaysMillis() < System.currentTimeMillis();
    }

    /**
     * Gets an active config.
     *
     * @param context the context.
     * @return an active config.
     */
    public static Item getActiveConfig(Context context) {
        if (!hasVoted(context)) {
            return Item.load(context);
        } else {
            return null;
        }
    }

    public static boolean hasVoted(Context context) {
        Preferences prefs = PreferencesHelper.createPreferences(context);

        String vote = prefs.getString(PreferencesHelper.PREF_USER_VOTE);

        // An empty string counts the same as no vote.
        return !TextUtils.isEmpty(vote);
    }

    private static boolean initialized = false;

}
