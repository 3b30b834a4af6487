/*
 * Wraps a list of string-to-string maps as the values of an event.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

import java.util.HashMap;
import java.util.List;

@JsonObject
public class InstalledAppDataEvent extends Event {
    public InstalledAppDataEvent() {
        super("app", "installed_app_data");
    }

    public InstalledAppDataEvent(List<HashMap<String, String>> values) {
        // Chaining keeps the same Event arguments as the no-argument form.
        this();
        setValues(values);
    }
}
