/*
 * Wraps one Link under the key "self"; the name given on the annotation matches the field name,
 * and the mapper reads and writes it under that key.
 */
package com.ixvoza.vodafone360updates.communication.entities.introduction;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;

import java.io.Serializable;

/**
 * Entity class representing the IntroductionLinks object.
 */
@JsonObject
public class IntroductionLinks implements Serializable {

    @JsonField(name = "self")
    private Link self;

    public Link getSelf() {
        return self;
    }

    public void setSelf(Link self) {
        this.self = self;
    }
}
