package com.ixvoza.vodafone360updates.utils.settings;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.database.KeyValueDao;
import com.ixvoza.vodafone360updates.utils.helpers.SettingsHelper;
import com.ixvoza.vodafone360updates.utils.AppLog;

/**
 * Read access to the remote settings table. This class only deletes from it and never writes.
 */
public class RemoteSettings2 {

    public static void deleteRemoteSetting(Context context, String key) {
        AppLog.log("Deleting remote setting: " + key);
        getStore(context).delete(key);
    }

    private static KeyValueDao getStore(Context context) {
        return DatabaseHelper.getInstance(context).getRemoteSettingsTableController();
    }

    public static int getRemoteInt(Context context, String id) {
        return SettingsHelper.getInt(getStore(context), id);
    }

    public static int getRemoteIntOrDefault(Context context, String id, int defaultValue) {
        return SettingsHelper.getIntOrDefault(getStore(context), id, defaultValue);
    }

    public static boolean getRemoteBooleanOrDefault(Context context, String id, boolean defaultValue) {
        return SettingsHelper.getBooleanOrDefault(getStore(context), id, defaultValue);
    }

    public static String getRemoteStringOrDefault(Context context, String id, String defaultValue) {
        return SettingsHelper.getStringOrDefault(getStore(context), id, defaultValue);
    }

    public static String getRemoteString(Context context, String id) {
        return SettingsHelper.getString(getStore(context), id);
    }

    /**
     * Retrieve the intervals in which the user should be reminded about accepting the terms and conditions
     * in case he hasn't accepted them. The intervals are defined as remote setting with the key tcNotAcceptedReminders.
     * @param context Context
     * @return Intervals, or null if the setting is empty or could not be parsed
     */
    public static int[] getTcNotAcceptedReminders(Context context) {
        int[] result = null;
        // An empty default makes a missing setting and an empty one take the same path and return
        // null.
        String servers = getRemoteStringOrDefault(context, "tcNotAcceptedReminders", "");
        if (!TextUtils.isEmpty(servers)) {
            try {
                // Remove whitespace characters
                servers = servers.replaceAll("\\s", "");
                // Example: "1|3|7" gives [1, 3, 7]. Any non-numeric piece, or an empty piece such
                // as the middle of "1||3", throws. The catch then discards the whole array.
                String[] intervals = servers.split("\\|");
                result = new int[intervals.length];
                for (int i = 0; i < intervals.length; i++) {
                    result[i] = Integer.valueOf(intervals[i]);
                }
            } catch (Exception ex) {
                result = null;
                AppLog.log("TcReminder: interval could not be parsed");
            }
        }
        return result;
    }

    /**
     * @return automatic updates retry limit value
     */
    public static int getAutomaticUpdatesRetryLimit(Context context) {
        // Falls back to 5 when the remote value is absent.
        return getRemoteIntOrDefault(context, "setting.automaticupdatesretrylimit", 5);
    }

}
