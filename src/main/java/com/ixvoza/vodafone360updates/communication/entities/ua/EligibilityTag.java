/*
 * UATag variant with no condition of its own. Both constructors pass "set-tag", the name of the
 * GroupTags list these tags appear in, and toContentValues adds nothing to the parent's values.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class EligibilityTag extends UATag {

	public EligibilityTag() {
		super("set-tag");
	}

	public EligibilityTag(String group, String tag) {
		super(group, tag, "set-tag");
	}

	@Override
	public ContentValues toContentValues() {
		return super.toContentValues();
	}
}
