/*
 * Holds the identity of the current usage conversation, a random UUID plus its start time in
 * milliseconds, along with a label, and keeps the id and time in AppSettings between runs. The
 * Context constructor restores the last stored id and timestamp. renewIfExpired replaces them with
 * a new UUID and the current time when they are missing or older than thirty minutes, and writes
 * both back so later instances reuse them.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.util.UUID;

@JsonObject
public class Conversation {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, thirty minutes.
     */
    private static final long CONVERSATION_EXPIRATION_PERIOD = 30 * 60 * 1000;

    @JsonField
    private String conversationId;

    @JsonField(name = "start")
    private long startTime;

    @JsonField(typeConverter = ConversationLabelTypeConverter.class)
    private ConversationLabel label = ConversationLabel.LABEL_REOPEN;

    public Conversation() { }

    public Conversation(Context context) {
        this.conversationId = AppSettings.getLastConversationUuid(context);
        this.startTime = AppSettings.getLastConversationTimestamp(context);
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    // Starts a new conversation when none is stored or the stored one began before the period
    public Conversation renewIfExpired(Context context) {
        // Example: a start of 1,000,000 expires once the clock passes 2,800,000, and a zero start
        // or empty id renews at once.
        if (TextUtils.isEmpty(conversationId) || startTime == 0L || (startTime + CONVERSATION_EXPIRATION_PERIOD) < System.currentTimeMillis()) {
            this.conversationId = UUID.randomUUID().toString();
            AppSettings.setLastConversationUuid(context, conversationId);
            setStartTime(System.currentTimeMillis());
            AppSettings.setLastConversationTimestamp(context, startTime);
        }
        return this;
    }

    public String getConversationId() {
        return conversationId;
    }

    public ConversationLabel getLabel() {
        return label;
    }

    public void setLabel(ConversationLabel label) {
        this.label = label;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
