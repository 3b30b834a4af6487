/*
 * UATag variant whose condition is an application name. The application field doubles as the
 * generic condition through setCondition and getCondition, and toContentValues stores it under the
 * "condition" key. Both constructors pass "not-installed" to the parent, the same name as the
 * GroupTags field that lists these tags.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class NotInstalledTag extends UATag {

	@JsonField
	private String application;

	/**
	 * No-argument form used by the JSON mapper, which sets the application after construction.
	 */
	public NotInstalledTag() {
		super("not-installed");
	}

	public NotInstalledTag(String group, String tag, String application) {
		super(group, tag, "not-installed");
		this.application = application;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues contentValues = super.toContentValues();
		// Adds to the parent's values. A null application is put as a null "condition" entry.
		contentValues.put("condition", application);
		return contentValues;
	}

    @Override
	public String toString() {
		return "NotInstalledTag{" +
				"group='" + getGroup() + '\'' +
				", tag='" + getTag() + '\'' +
				", application='" + application + '\'' +
				", behavior='" + getBehavior() + '\'' +
				'}';
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	@Override
	public void setCondition(String condition) {
		setApplication(condition);
	}

	@Override
	public String getCondition() {
		return getApplication();
	}
}
