/*
 * Plain holder for where an event came from: id, type, label, command id and application, all
 * strings.
 */
package com.ixvoza.vodafone360updates.reporting.entities.event;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.JsonObject.FieldDetectionPolicy;

/**
 * The fields are private, so this policy makes LoganSquare find them through the getters and
 * setters.
 */
@JsonObject(fieldDetectionPolicy = FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Source {
    private String id;
    private String type;
    private String label;

    /**
     * Serialized under the key "command_id" rather than the field name.
     */
    @JsonField(name = "command_id")
    private String commandId;

    private String application;

    /**
     * Used by the mapper's parse, which then fills the fields through the setters.
     */
    public Source() {
    }

    public Source(String id) {
        this.id = id;
    }

    public Source(String id, String type, String label, String commandId) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.commandId = commandId;
    }

    /**
     * Argument order differs here: application comes before commandId, while the four-argument
     * form ends with commandId and leaves application null.
     */
    public Source(String id, String type, String label, String application, String commandId) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.application = application;
        this.commandId = commandId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
