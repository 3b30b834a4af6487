/*
 * Holds a tag with a group and a behavior. Group and tag are mapped to JSON through annotations,
 * while behavior stays local. toContentValues turns all three into a row with the columns
 * group_tag, tag and behavior. equals and hashCode use only group and tag, so two tags that differ
 * only in behavior count as equal in sets and maps.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * with Logansquare json parser
 */

@JsonObject
public class UATag {

    /**
     * Defaults to "", but the setter or parsing a JSON null can make it null.
     */
    @JsonField
    private String group = "";

    @JsonField
    private String tag;

    // not serialized to JSON; only stored locally
    private String behavior;

    public UATag() {
    }

    /**
     * Leaves group as "" and tag as null.
     */
    public UATag(String behavior) {
        this.behavior = behavior;
    }

    public UATag(String groupTag, String tag, String behavior) {
        this.group = groupTag;
        this.tag = tag;
        this.behavior = behavior;
    }


    public ContentValues toContentValues() {
        ContentValues tagContentValues = new ContentValues();
        // A null group and an empty group are both stored as "", so this column never gets null;
        // tag and behavior may be null.
        tagContentValues.put("group_tag", TextUtils.isEmpty(group) ? "" : group);
        tagContentValues.put("tag", tag);
        tagContentValues.put("behavior", behavior);

        return tagContentValues;
    }



    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    /**
     * Always returns null, and setCondition discards its argument, so no condition is kept.
     */
    public String getCondition(){
        return null;
    }

    public void setCondition(String condition){
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UATag{");
        sb.append("group='").append(group).append('\'');
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", behavior='").append(behavior).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UATag)) return false;

        UATag tag1 = (UATag) o;

        // Two null groups match, but null does not match "". So a tag with a null group differs
        // from one with "", even though toContentValues writes both as "".
        if (group != null ? !group.equals(tag1.group) : tag1.group != null) return false;
        return !(tag != null ? !tag.equals(tag1.tag) : tag1.tag != null);

    }

    @Override
    public int hashCode() {
        // Example: group "" hashes to 0 and a null tag adds 0, so the result is 0.
        int result = group != null ? group.hashCode() : 0;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

}
