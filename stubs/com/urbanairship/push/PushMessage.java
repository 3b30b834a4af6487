/*
 * Stand-in for the Urban Airship SDK's push message (closed SDK, served by no registry). Written from its callers
 * (CustomAirshipReceiver, UrbanAirshipHelper, AirshipManager, AdmPushProvider). It only wraps the extras a push provider or a test
 * hands it; no push server fills it.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    private final Bundle extras;

    public PushMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The alert text: the extras' "alert" string, or null. */
    public String e() {
        return extras.getString("alert");
    }

    /** The extra with this key as a string, or null. */
    public String getExtra(String key) {
        return extras.getString(key);
    }
}
