/*
 * Builds the run-app event reported when the app is opened, recording the duration as its value
 * and attaching its source.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;

@JsonObject
public class ClientOpenedEvent extends Event {

    public ClientOpenedEvent() {
        super("user", "run-app");
    }

    public ClientOpenedEvent(long duration, String sourceId, String sourceType) {
        super("user", "run-app");
        setValue(String.valueOf(duration));
        Source source = new Source(sourceId);
        // The source type is attached only when the source id is notification.
        if (source.getId().equals("notification")) {
            source.setType(sourceType);
        }
        setSource(source);
    }
}
