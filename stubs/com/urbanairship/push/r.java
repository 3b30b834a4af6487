/*
 * Stand-in for the Urban Airship SDK's registration hand-off (closed SDK, served by no registry). Written from its
 * one caller, AdmPushProvider. The token is kept in memory (ay.a().p()); nothing is sent to a push server.
 */
package com.urbanairship.push;

import android.content.Context;

import com.urbanairship.ay;

public class r {

    /** A provider hands over the registration token it obtained. */
    public static void a(Context context, Class provider, String registrationToken) {
        if (ay.j()) {
            ay.a().p().setToken(registrationToken);
        }
    }
}
