/*
 * Captures the user's notification and auto-update preferences as short strings for reporting. The
 * Context constructor reads the app's stored preferences and the system notification switch. The
 * no-argument constructor leaves every field null for Settings$$JsonObjectMapper to fill.
 */
package com.ixvoza.vodafone360updates.reporting.entities.context;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

/**
 * The naming policy turns a camelCase name into snake_case, for example notificationApp into
 * notification_app, which are the keys the mapper uses.
 */
@JsonObject(
        fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS,
        fieldNamingPolicy = JsonObject.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES
)
public class Settings {

    private String notificationApp;
    private String notificationCampaign;
    private String notificationPush;
    private String notificationSystem;
    private String autoUpdate;

    /**
     * The parser starts from this empty instance. Unlike the other constructor, it reads no stored
     * preferences.
     */
    public Settings() {

    }

    /**
     * Default settings are initialized from {@link AppSettings} and System Settings.
     *
     * @param context context used to read the settings
     */
    public Settings(Context context) {
        // Each stored boolean becomes "1" when true and "0" when false.
        notificationApp = AppSettings.getBoolean(context, "setting.notification.newappsandupdates") ? "1" : "0";
        notificationCampaign = AppSettings.getBoolean(context, "setting.notification.newdashboards") ? "1" : "0";
        notificationPush = AppSettings.getBoolean(context, "setting.notification.pushnotifications") ? "1" : "0";
        // Reflects whether notifications are enabled for this app at the system level, which is
        // independent of the in-app switches above.
        notificationSystem = NotificationManagerCompat.from(context).areNotificationsEnabled() ? "1" : "0";
        int uatSetting = AppSettings.getInt(context, "setting.autoupdate");
        // The stored integer maps 1 to "3G" and 2 to "wifi". Any other value, such as 0 or 5,
        // becomes "none".
        switch (uatSetting) {
            case 1:
                autoUpdate = "3G";
                break;
            case 2:
                autoUpdate = "wifi";
                break;
            default:
                autoUpdate = "none";
                break;
        }
    }

    public String getAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(String autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public String getNotificationApp() {
        return notificationApp;
    }

    public void setNotificationApp(String notificationApp) {
        this.notificationApp = notificationApp;
    }

    public String getNotificationCampaign() {
        return notificationCampaign;
    }

    public void setNotificationCampaign(String notificationCampaign) {
        this.notificationCampaign = notificationCampaign;
    }

    public String getNotificationSystem() {
        return notificationSystem;
    }

    public void setNotificationSystem(String notificationSystem) {
        this.notificationSystem = notificationSystem;
    }

    public String getNotificationPush() {
        return notificationPush;
    }

    public void setNotificationPush(String notificationPush) {
        this.notificationPush = notificationPush;
    }

}
