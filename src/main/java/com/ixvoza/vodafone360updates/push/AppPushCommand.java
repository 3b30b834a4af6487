/*
 * Abstract push command aimed at one app package. It adds a user experience action, a package name
 * and an anytime flag to the id and type from PushCommand. LoganSquare annotations and a custom
 * converter handle the JSON side. toContentValues and readContentValues move the same data to and
 * from database rows, under column names that differ from the JSON names.
 */
package com.ixvoza.vodafone360updates.push;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject
public abstract class AppPushCommand extends PushCommand implements Serializable {

    @JsonField(name = "user-experience", typeConverter = AppPushUserExperienceTypeConverter.class)
    private PushUserAction userExperience;

    @JsonField
    private String packageName;

    @JsonField
    private boolean anytime;

    public PushUserAction getUserExperience() {
        return userExperience;
    }

    public void setUserExperience(PushUserAction userExperience) {
        this.userExperience = userExperience;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isAnytime() {
        return anytime;
    }

    public void setAnytime(boolean anytime) {
        this.anytime = anytime;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Stores getTypeName rather than the type field, so the row records the subclass's fixed
        // type name.
        values.put("type", this.getTypeName());
        values.put("package_name", this.getPackageName());
        // The user experience must be set before this call, because getValue is called on it.
        values.put("user_experience", this.getUserExperience().getValue());
        values.put("command_id", this.getCommandId());
        values.put("anytime", this.isAnytime());
        return values;
    }

    @Override
    public void readContentValues(long rowId, ContentValues cv) {
        // The parent restores row id, type and command id first; the app-specific columns are read
        // after.
        super.readContentValues(rowId, cv);
        this.setPackageName(cv.getAsString("package_name"));
        this.setUserExperience(PushUserAction.fromValue(cv.getAsString("user_experience")));
        // getAsBoolean returns a Boolean that is unboxed here, so the anytime column must be
        // present in the row.
        this.setAnytime(cv.getAsBoolean("anytime"));
    }
}
