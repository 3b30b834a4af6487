/*
 * Reports an app update with the app id as its value; a trigger starting with "auto_" sets the
 * actor to "app", while a null or any other trigger keeps the values from Event's constructor.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

@JsonObject
public class UpdateAppEvent extends Event {
    public UpdateAppEvent() {
        super("user", "app_update");
    }

    public UpdateAppEvent(String appId, String trigger) {
        super("user", "app_update");
        if (trigger != null && trigger.startsWith("auto_"))
            setActor("app");
        setValue(appId);
    }
}
