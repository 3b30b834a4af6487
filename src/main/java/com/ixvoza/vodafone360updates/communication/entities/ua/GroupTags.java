/*
 * Holds the three tag lists of one group. Each list is bound to a JSON field name equal to the
 * behavior string its tag type passes to UATag: "not-installed", "device-properties" or "set-tag".
 * Setters and getters store and return the lists directly without copying. Any list may be null
 * when its field was absent or not an array.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Holds mapping for DevicePropertiesTag, EligibilityTag and NotInstalledTag for parsing/serialization
 */
@JsonObject
public class GroupTags {

	/**
	 * Tags that carry an application name, read from the "not-installed" array.
	 */
	@JsonField(name = "not-installed")
	private List<NotInstalledTag> notInstalledTag;

	/**
	 * Tags that carry a device property, read from the "device-properties" array.
	 */
	@JsonField(name = "device-properties")
	private List<DevicePropertiesTag> devicePropertiesTag;

	/**
	 * Tags with no condition of their own, read from the "set-tag" array.
	 */
	@JsonField(name = "set-tag")
	private List<EligibilityTag> eligibilityTag;

	public List<NotInstalledTag> getNotInstalledTag() {
		return notInstalledTag;
	}

	public void setNotInstalledTag(List<NotInstalledTag> notInstalledTag) {
		this.notInstalledTag = notInstalledTag;
	}

	public List<DevicePropertiesTag> getDevicePropertiesTag() {
		return devicePropertiesTag;
	}

	public void setDevicePropertiesTag(List<DevicePropertiesTag> devicePropertiesTag) {
		this.devicePropertiesTag = devicePropertiesTag;
	}

	public List<EligibilityTag> getEligibilityTag() {
		return eligibilityTag;
	}

	public void setEligibilityTag(List<EligibilityTag> eligibilityTag) {
		this.eligibilityTag = eligibilityTag;
	}

	/**
	 * Relies on each list's and each tag's toString. A null list prints as "null".
	 */
	@Override
	public String toString() {
		return "GroupTags{" +
				"notInstalledTag=" + notInstalledTag +
				", devicePropertiesTag=" + devicePropertiesTag +
				", eligibilityTag=" + eligibilityTag +
				'}';
	}
}
