/*
 * Builds a "pollux" event whose value is the message action and whose Source is created from the
 * notification id, typed by sourceType and labelled with the campaign id.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;

@JsonObject
public class PolluxEvent extends Event {
    public PolluxEvent() {
        super("user", "pollux");
    }

    public PolluxEvent(String sourceType, String notificationId, String campaignId, String messageAction) {
        this();

        setValue(messageAction);

        Source source = new Source(notificationId);
        source.setType(sourceType);
        source.setLabel(campaignId);

        setSource(source);
    }
}
