/*
 * Abstract base for reported events: an actor and type given at construction, a creation time, an
 * optional Source, and a payload held either as one string or as a list of string maps.
 */
package com.ixvoza.vodafone360updates.reporting.entities.event;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.JsonObject.FieldDetectionPolicy;

import java.util.HashMap;
import java.util.List;

@JsonObject(fieldDetectionPolicy = FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public abstract class Event {
    private String actor;
    private Source source;
    /**
     * Set when the object is built, as epoch milliseconds in decimal text, so 1234 ms gives
     * "1234"; setTime replaces it.
     */
    private String time = Long.toString(System.currentTimeMillis());
    private String type;

    private String value;

    /**
     * Shares the JSON key "value" with the string field; the mapper picks one or the other by
     * whether the token is an array.
     */
    @JsonField(name = "value")
    private List<HashMap<String, String>> values;

    public Event(String actor, String type) {
        this.actor = actor;
        this.type = type;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public List<HashMap<String, String>> getValues() {
        return values;
    }

    public void setValues(List<HashMap<String, String>> values) {
        this.values = values;
    }
}
