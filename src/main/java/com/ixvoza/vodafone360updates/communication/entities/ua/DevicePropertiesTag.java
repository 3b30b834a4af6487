/*
 * UATag variant whose condition is a device property string. The property field doubles as the
 * generic condition through setCondition and getCondition, and toContentValues stores it under the
 * "condition" key. Both constructors pass "device-properties" to the parent, the same name as the
 * GroupTags field that lists these tags.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class DevicePropertiesTag extends UATag {

	@JsonField
	private String property;

	/**
	 * No-argument form used by the JSON mapper, which fills the fields after construction.
	 */
	public DevicePropertiesTag() {
		super("device-properties");
	}

	public DevicePropertiesTag(String group, String tag, String property) {
		super(group, tag, "device-properties");
		this.property = property;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues contentValues = super.toContentValues();
		// Adds to the parent's values. A null property is put as a null "condition" entry.
		contentValues.put("condition", property);
		return contentValues;
	}

    @Override
	public String toString() {
		return "DevicePropertiesTag{" +
				"group='" + getGroup() + '\'' +
				", tag='" + getTag() + '\'' +
				", property='" + property + '\'' +
				", behavior='" + getBehavior() + '\'' +
				'}';
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	@Override
	public void setCondition(String condition) {
		setProperty(condition);
	}

	@Override
	public String getCondition() {
		return getProperty();
	}
}
