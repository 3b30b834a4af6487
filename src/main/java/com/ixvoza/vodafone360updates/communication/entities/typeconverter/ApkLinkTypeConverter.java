/*
 * Reuses the base Link parsing and serialization, and only changes the type code stamped on each
 * parsed Link to "2".
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

/**
 * Converts APK Link to com.ixvoza.vodafone360updates.communication.entities.Link
 */
public class ApkLinkTypeConverter extends LinkTypeConverter {

	@Override
	protected String getLinkType() {
		return "2";
	}
}
