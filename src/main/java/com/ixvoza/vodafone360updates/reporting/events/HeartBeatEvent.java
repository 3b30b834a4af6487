/*
 * Defines the heartbeat event, which passes app instead of user to Event and carries nothing else.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

@JsonObject
public class HeartBeatEvent extends Event {

    public HeartBeatEvent() {
        super("app", "heartbeat");
    }
}
