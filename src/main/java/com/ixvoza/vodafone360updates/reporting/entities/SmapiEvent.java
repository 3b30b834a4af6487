/*
 * Holds one reporting record made of four independent parts, user, conversation, context and
 * event, and any of them may be null. SmapiEvent$$JsonObjectMapper fills it through the setters
 * when parsing and reads it through the getters when writing.
 */
package com.ixvoza.vodafone360updates.reporting.entities;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.context.EventContext;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.user.User;
import com.ixvoza.vodafone360updates.reporting.entities.user.conversation.Conversation;

@JsonObject
public class SmapiEvent {

    /**
     * The JSON key for each annotated field is its field name. These are the keys "user",
     * "conversation", "context" and "event" that the mapper matches.
     */
    @JsonField
    private User user;
    @JsonField
    private Conversation conversation;
    @JsonField
    private EventContext context;
    @JsonField
    private Event event;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public EventContext getContext() {
        return context;
    }

    public void setContext(EventContext context) {
        this.context = context;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
