/*
 * Stand-in for the Urban Airship SDK's notification action button details (closed SDK, served by no registry).
 * Written from its one caller, CustomAirshipReceiver.
 */
package com.urbanairship;

public class i {

    private final String buttonId;

    public i(String buttonId) {
        this.buttonId = buttonId;
    }

    /** The button id. */
    public String a() {
        return buttonId;
    }
}
