/*
 * Holds channel data for the reporting user: a fixed channel type, the setup flavour, push
 * registration ids read from stored settings, and whether the terms were accepted, as 1 or 0.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user;

import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

@JsonObject
public class Channel {
    /**
     * Defaults to a fixed string that both constructors keep; only setType or parsing changes it.
     */
    @JsonField
    private String type = "start-one-android-app";

    @JsonField(name = "os_setup")
    private String osSetup;

    @JsonField(name = "notification_id")
    private String notificationId;

    @JsonField(name = "tc_accepted")
    private int tcAccepted;

    @JsonField(name = "gms_version")
    private String gmsVersion;

    @JsonField(name = "ua_version")
    private String uaVersion;

    @JsonField(name = "ua_push_regtoken")
    private String uaPushRegtoken;

    /**
     * Used by the mapper; the fields stay null apart from type and tcAccepted, which is 0.
     */
    public Channel() {
    }

    /**
     * context is cast to BaseApplication when the setup flavour is picked, so it must be that
     * application object. gmsVersion and uaVersion are not set here.
     */
    public Channel(Context context) {
        // open_market is picked only when the two literal ids are equal; otherwise a system client
        // gets embedded and any other client gets vanilla.
        osSetup = "com.ixvoza.vodafone360updates".equals("com.ixvoza.smhs") ? "open_market" : ((BaseApplication) context).isSystemClient() ? "embedded" : "vanilla";
        // Both ids default to null when they are not stored, and null fields are left out of the
        // JSON.
        notificationId = AppSettings.getStringOrDefault(context, "setting.urbanairship.channelid", null);
        uaPushRegtoken = AppSettings.getStringOrDefault(context, "setting.urbanairship.push_registration_token", null);
        loadTermsAccepted(context);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOsSetup() {
        return osSetup;
    }

    public void setOsSetup(String osSetup) {
        this.osSetup = osSetup;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public int getTcAccepted() {
        return tcAccepted;
    }

    public void setTcAccepted(int tcAccepted) {
        this.tcAccepted = tcAccepted;
    }

    /**
     * Turns the stored flag into 1 or 0 for the JSON; a missing setting counts as not accepted and
     * gives 0.
     */
    public void loadTermsAccepted(Context context) {
        String key = "setting.application.terms_and_conditions_accepted";
        tcAccepted = AppSettings.getBooleanOrDefault(context, key, false) ? 1 : 0;
    }

    public String getGmsVersion() {
        return gmsVersion;
    }

    public void setGmsVersion(String gmsVersion) {
        this.gmsVersion = gmsVersion;
    }

    public String getUaVersion() {
        return uaVersion;
    }

    public void setUaVersion(String uaVersion) {
        this.uaVersion = uaVersion;
    }

    public String getUaPushRegtoken() {
        return uaPushRegtoken;
    }

    public void setUaPushRegtoken(String uaPushRegtoken) {
        this.uaPushRegtoken = uaPushRegtoken;
    }
}
