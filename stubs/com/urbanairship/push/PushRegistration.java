/*
 * Part of the Urban Airship stand-in (closed SDK, served by no registry): what ay.a().p() returns to
 * CustomAirshipReceiver. Holds in memory the registration token a push provider handed over (push.r); null until
 * then. No push server is asked for one.
 */
package com.urbanairship.push;

public class PushRegistration {

    private volatile String token;

    /** The registration token, or null. */
    public String z() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
