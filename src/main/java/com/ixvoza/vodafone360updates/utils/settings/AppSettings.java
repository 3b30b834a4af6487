/*
 * Reads and writes app-wide client settings as string keys in a key-value table that
 * DatabaseHelper's shared instance provides. Typed values are converted by SettingsHelper, while
 * setString inserts text directly. Fixed-key accessors wrap the generic ones. The secure token is
 * spread over six "secure_token" keys, which saveSecureToken writes, getSecureToken reads back and
 * clearSecureToken removes. While BaseApplication reports a login process, saving the token and
 * clearing the SSO token are passed to a service through an IPC intent instead of touching the
 * store. clearClientSettings resets a fixed set of client keys and deletes three entries from the
 * remote settings store.
 */
package com.ixvoza.vodafone360updates.utils.settings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.database.KeyValueDao;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.helpers.SettingsHelper;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.util.Date;

public class AppSettings {
    /**
     * The store is looked up again on every call and never cached here, so each setter and getter
     * goes through DatabaseHelper.getInstance.
     */
    private static KeyValueDao getSettingsStore(Context context) {
        return DatabaseHelper.getInstance(context).getClientSettingsTableController();
    }

    public static void setInt(Context context, String id, int number) {
        SettingsHelper.putInt(getSettingsStore(context), id, number);
    }

    /**
     * String.valueOf turns a null value into the four-character text "null", so a null is stored
     * as that text and not as a missing key.
     */
    public static void setString(Context context, String id, String value) {
        getSettingsStore(context).insert(id, String.valueOf(value));
    }

    public static void setBoolean(Context context, String id, boolean value) {
        SettingsHelper.putBoolean(getSettingsStore(context), id, value);
    }

    public static void setLong(Context context, String id, long number) {
        SettingsHelper.putLong(getSettingsStore(context), id, number);
    }

    public static int getInt(Context context, String id) {
        return SettingsHelper.getInt(getSettingsStore(context), id);
    }

    public static int getIntOrDefault(Context context, String id, int defaultValue) {
        return SettingsHelper.getIntOrDefault(getSettingsStore(context), id, defaultValue);
    }

    public static long getLong(Context context, String id) {
        return SettingsHelper.getLong(getSettingsStore(context), id);
    }

    public static boolean getBooleanOrDefault(Context context, String id, boolean defaultValue) {
        return SettingsHelper.getBooleanOrDefault(getSettingsStore(context), id, defaultValue);
    }

    public static boolean getBoolean(Context context, String id) {
        return SettingsHelper.getBoolean(getSettingsStore(context), id);
    }

    public static String getStringOrDefault(Context context, String id, String defaultValue) {
        return SettingsHelper.getStringOrDefault(getSettingsStore(context), id, defaultValue);
    }

    public static String getString(Context context, String id) {
        return SettingsHelper.getString(getSettingsStore(context), id);
    }

    /**
     * The key is logged before it is deleted, so each removal shows up in the log even if the
     * delete finds nothing.
     */
    public static void remove(Context context, String key) {
        AppLog.log("Removing client setting: " + key);
        getSettingsStore(context).delete(key);
    }

    public static boolean contains(Context context, String key) {
        return getSettingsStore(context).contains(key);
    }

    /**
     * The timestamp here and the UUID below share the "setting.smapi" prefix and are written by
     * separate calls, so callers set both when they record a conversation.
     */
    public static void setLastConversationTimestamp(Context context, long timestamp) {
        setLong(context, "setting.smapi.lastConversationTimestamp", timestamp);
    }

    public static long getLastConversationTimestamp(Context context) {
        return getLong(context, "setting.smapi.lastConversationTimestamp");
    }

    public static void setLastConversationUuid(Context context, String uuid) {
        setString(context, "setting.smapi.lastConversationUuid", uuid);
    }

    public static String getLastConversationUuid(Context context) {
        return getString(context, "setting.smapi.lastConversationUuid");
    }

    public static boolean isTermsAndConditionsAccepted(Context context) {
        // Reads false when the key was never written, and also after clearClientSettings has
        // removed it.
        return AppSettings.getBooleanOrDefault(context, "setting.application.terms_and_conditions_accepted", false);
    }

    public static void setLastSuccessfulTimestamp(Context context, long time) {
        setLong(context, "setting.syncservice.last_successful_timestamp", time);
    }

    public static long getLastSuccessfulTimestamp(Context context) {
        return getLong(context, "setting.syncservice.last_successful_timestamp");
    }

    public static void setCatalogLastUpdate(Context context, long time) {
        setLong(context, "setting.catalog.lastupdate", time);
    }

    public static long getCatalogLastUpdate(Context context) {
        return getLong(context, "setting.catalog.lastupdate");
    }


//region Secure token

    public static void saveSecureToken(Context context, SecureToken secureToken) {
        // The cast needs the application object itself as context, because any other Context
        // throws ClassCastException here.
        final boolean isLoginProcess = ((BaseApplication) context).isLoginProcess();
        // Outside a login process all six fields are written to the local store, and the received
        // date is stored as epoch milliseconds from getTime.
        if (!isLoginProcess) {
            setString(context, "secure_token", secureToken.getSSPID());
            setLong(context, "secure_token.max_age", secureToken.getMaxAge());
            setLong(context, "secure_token.received", secureToken.getReceived().getTime());
            setString(context, "secure_token.domain", secureToken.getDomain());
            setBoolean(context, "secure_token.secure", secureToken.isSecure());
            setBoolean(context, "secure_token.http_only", secureToken.isHttpOnly());
        } else {
            // During a login process nothing is written locally, and the whole token goes as an
            // intent extra to a service that stores it.
            final Intent intent = ServiceStarter.createIpcIntent(context, "com.ixvoza.startone.action.set_secure_token");
            intent.putExtra("com.ixvoza.startone.extra.login.secure.token", secureToken);
            context.startService(intent);
        }
    }

    /**
     * Removes the same six keys saveSecureToken writes, and always acts on the local store
     * directly, even during a login process.
     */
    public static void clearSecureToken(Context mContext) {
        remove(mContext, "secure_token");
        remove(mContext, "secure_token.max_age");
        remove(mContext, "secure_token.received");
        remove(mContext, "secure_token.domain");
        remove(mContext, "secure_token.secure");
        remove(mContext, "secure_token.http_only");
    }

    /**
     * Gives null when the "secure_token" key is absent or empty, so that one key decides whether a
     * token exists.
     */
    public static SecureToken getSecureToken(Context context) {
        SecureToken token = null;
        final String sspId = getStringOrDefault(context, "secure_token", null);
        if (!TextUtils.isEmpty(sspId)) {
            token = new SecureToken();
            token.setSSPID(sspId);
            token.setMaxAge(getLong(context, "secure_token.max_age"));
            // The stored milliseconds are turned back into a Date, which reverses the getTime call
            // in saveSecureToken.
            token.setReceived(new Date(getLong(context, "secure_token.received")));
            token.setDomain(getString(context, "secure_token.domain"));
            token.setSecure(getBoolean(context, "secure_token.secure"));
            token.setHttpOnly(getBoolean(context, "secure_token.http_only"));
        }
        return token;
    }

    public static void setVfgSsoToken(Context context, String token) {
        // Writes straight to the store in every case, unlike clearVfgSsoToken, which forwards to a
        // service during a login process.
        setString(context, "vfgssotoken", token);
    }

    public static String getVfgSsoToken(Context context) {
        // A null default means the token reads as null when it has never been set or has been
        // cleared.
        return getStringOrDefault(context, "vfgssotoken", null);
    }

    public static void clearVfgSsoToken(Context context) {
        // Same application cast as in saveSecureToken; during a login process only an intent
        // action is sent, with no extra.
        final boolean isLoginProcess = ((BaseApplication) context).isLoginProcess();
        if (!isLoginProcess) {
            remove(context, "vfgssotoken");
        } else {
            final Intent intent = ServiceStarter.createIpcIntent(context,
                    "com.ixvoza.startone.action.remove_vfgssotoken");
            context.startService(intent);
        }
    }
//endregion

    public static void setClientHash(Context context, String clientHash) {
        setString(context, "setting.client.hash", clientHash);
    }

    public static String getClientHash(Context context) {
        return getString(context, "setting.client.hash");
    }

    public static long getLastImplicitLoginTry(Context context) {
        return getLong(context, "setting.loginservice.last_implicit_try");
    }

    public static void setLastImplicitLoginTry(Context context, long timestamp) {
        setLong(context, "setting.loginservice.last_implicit_try", timestamp);
    }

    /**
     * The secure token, the SSO token, the rooted-device flag and the conversation keys are not in
     * this list and survive this call.
     */
    public static void clearClientSettings(Context context) {
        remove(context, "setting.client.hash");
        remove(context, "setting.application.terms_and_conditions_accepted");
        remove(context, "setting.self_update_notification");
        remove(context, "setting.self_update_dialog");
        remove(context, "setting.application.client_name");
        remove(context, "setting.urbanairship.channelid");
        remove(context, "setting.catalog.lastupdate");
        remove(context, "setting.loginservice.last_implicit_try");
        remove(context, "setting.dialog.zerorating.shown");
        remove(context, "setting.start.one.subcategory.opened");
        remove(context, "setting.start.one.welcome.notification.shown");
        remove(context, "setting.first_notification_skipped");
        remove(context, "setting.syncservice.last_successful_timestamp");
        // These three keys live in the remote settings store, not the client one, so they are
        // deleted through RemoteSettings2.
        RemoteSettings2.deleteRemoteSetting(context, "urbanAirshipAppKey");
        RemoteSettings2.deleteRemoteSetting(context, "gcmSenderId");
        RemoteSettings2.deleteRemoteSetting(context, "urbanAirshipAppSecret");
    }

    public static void setDeviceRootedAccepted(Context context) {
        // Only ever stores true, so the flag can be reset only by removing the key.
        setBoolean(context, "setting.device_rooted_accepted", true);
    }

    public static boolean isDeviceRootedAccepted(Context context) {
        return getBooleanOrDefault(context, "setting.device_rooted_accepted", false);
    }

    /**
     * Saving when subcategory gets opened by the user.
     */
    public static void setSubcategoryOpened(Context context, boolean isOpened) {
        setBoolean(context, "setting.start.one.subcategory.opened", isOpened);
    }

    /**
     * Returns information if subcategory settings have been opened by the user.
     */
    public static boolean isSubcategoryOpened(Context context) {
        return getBooleanOrDefault(context, "setting.start.one.subcategory.opened", false);
    }

    /**
     * Saving when welcome notification is shown to the user.
     */
    public static void setWelcomeNotificationShown(Context context) {
        // Only ever stores true; clearClientSettings removes the key, after which the getter reads
        // false again.
        setBoolean(context, "setting.start.one.welcome.notification.shown", true);
    }
    
    /**
     * Returns information if Welcome Notification is shown to the user.
     */
    public static boolean isWelcomeNotificationShown(Context context) {
        return getBooleanOrDefault(context, "setting.start.one.welcome.notification.shown", false);
    }
}
