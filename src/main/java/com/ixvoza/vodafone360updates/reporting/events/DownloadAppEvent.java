/*
 * Builds the app_download event with the given value.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

@JsonObject
public class DownloadAppEvent extends Event {

    public DownloadAppEvent() {
        super("user", "app_download");
    }

    public DownloadAppEvent(String value, String name) {
        super("user", "app_download");
        // Names such as auto_x make the app the actor; null or other names keep the actor the
        // constructor chose.
        if (name != null && name.startsWith("auto_")) {
            setActor("app");
        }
        setValue(value);
    }

}
