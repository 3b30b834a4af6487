/*
 * Reports an app uninstall with the app id as its value; a trigger starting with "auto_" sets the
 * actor to "app", while a null or any other trigger keeps the values from Event's constructor.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

@JsonObject
public class UninstallAppEvent extends Event {
    public UninstallAppEvent() {
        super("user", "app_uninstall");
    }

    public UninstallAppEvent(String appId, String trigger) {
        super("user", "app_uninstall");

        if (trigger != null && trigger.startsWith("auto_"))
            setActor("app");

        setValue(appId);
    }
}
