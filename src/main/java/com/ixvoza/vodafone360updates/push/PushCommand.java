/*
 * Abstract base for executable push commands. It holds the server command id, a type string and a
 * database row id, and subclasses supply execute and a fixed type name.
 */
package com.ixvoza.vodafone360updates.push;

import android.content.ContentValues;
import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject
public abstract class PushCommand extends PushCommandBase implements Serializable {

    @JsonField
    private String commandId;

    @JsonField
    private String type;
    /**
     * -1 means no row id has been assigned yet; readContentValues sets the real one.
     */
    private long rowId = -1;

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public abstract void execute(Context context);

    public abstract String getTypeName();

    /**
     * Fills the base fields from a stored row. Subclass overrides call this first, then read their
     * own columns.
     */
    public void readContentValues(long rowId, ContentValues cv) {
        this.setRowId(rowId);
        this.setType(cv.getAsString("type"));
        this.setCommandId(cv.getAsString("command_id"));
    }

}
