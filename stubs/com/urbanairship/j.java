/*
 * Stand-in for the Urban Airship SDK's notification details (closed SDK, served by no registry). Written from its
 * one caller, CustomAirshipReceiver.
 */
package com.urbanairship;

import com.urbanairship.push.PushMessage;

public class j {

    private final PushMessage message;
    private final int notificationId;

    public j(PushMessage message, int notificationId) {
        this.message = message;
        this.notificationId = notificationId;
    }

    /** The push the notification shows. */
    public PushMessage a() {
        return message;
    }

    /** The notification id. */
    public int b() {
        return notificationId;
    }
}
