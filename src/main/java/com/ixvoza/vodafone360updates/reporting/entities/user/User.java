/*
 * Groups an Identifier and a Channel as the user part of the reporting data; both start as null
 * and are left out of the JSON while they are null.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class User {
    @JsonField
    private Identifier identifier;
    @JsonField
    private Channel channel;

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
