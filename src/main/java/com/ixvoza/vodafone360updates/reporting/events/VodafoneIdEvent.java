/*
 * An event that carries the given vid string as its value; the no-argument form lets the JSON
 * mapper create instances.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

@JsonObject
public class VodafoneIdEvent extends Event {
    public VodafoneIdEvent() {
        super("app", "vodafone_id");
    }

    public VodafoneIdEvent(String vid) {
        this();
        setValue(vid);
    }
}
