/*
 * Builds push-related events that take the caller's type as the second Event argument;
 * "push_command_error" is used only by the no-argument form, which the JSON mapper calls.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;

@JsonObject
public class PushCommandEvent extends Event {
    public PushCommandEvent() {
        super("app", "push_command_error");
    }

    public PushCommandEvent(String value) {
        super("app", value);
    }

    public PushCommandEvent(String type, String campaignId, String messageId, String messageText) {
        this(type);
        setSource(new Source("push", campaignId, messageId, messageText));
    }

    public PushCommandEvent(String type, String messageId, String messageText, String deeplinkUrl, String deeplinkResolver) {
        this(type);
        // This passes messageId, messageText and deeplinkUrl into the Source positions that the
        // four-argument form fills with campaignId, messageId and messageText.
        setSource(new Source("push", messageId, messageText, deeplinkUrl));
        // Without a resolver, setValue is not called.
        if (deeplinkResolver != null)
            setValue(deeplinkResolver);
    }
}
