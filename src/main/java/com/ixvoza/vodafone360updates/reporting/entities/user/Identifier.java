/*
 * Holds four device identifier strings, imei, imsi, tac and android_id, filled either from
 * DeviceInformation or by parsing.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user;

import android.app.Application;
import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.utils.DeviceInformation;

@JsonObject
public class Identifier {
    @JsonField
    private String imei;
    @JsonField
    private String imsi;
    @JsonField
    private String tac;
    /**
     * Serialized under the key "android_id".
     */
    @JsonField(name = "android_id")
    private String androidId;

    /**
     * Used by the mapper; all fields start as null.
     */
    public Identifier() {
    }

    /**
     * context is cast to Application, so it must be the application object and not another kind of
     * Context; each field is filled from one DeviceInformation getter.
     */
    public Identifier(Context context) {
        DeviceInformation deviceInformation = new DeviceInformation(((Application) context));
        imei = deviceInformation.getDeviceSignature();
        imsi = deviceInformation.getDeviceSerial();
        tac = deviceInformation.getDeviceSignatureShort();
        androidId = deviceInformation.getAndroidId();
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getTac() {
        return tac;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }
}
