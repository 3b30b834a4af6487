/*
 * Builds an "urban_airship" event whose value is the channel id and whose Source is created from
 * the string "ua-channel-registration", with the channel type as its type and the opt-in value as
 * its label.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;

@JsonObject
public class UARegistrationEvent extends Event {
    public UARegistrationEvent() {
        super("app", "urban_airship");
    }

    public UARegistrationEvent(String channelId, String channelType, String optInValue) {
        this();

        setValue(channelId);

        Source source = new Source("ua-channel-registration");
        source.setType(channelType);
        source.setLabel(optInValue);

        setSource(source);
    }
}
