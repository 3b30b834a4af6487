/*
 * Reuses the base Link parsing and serialization, and only changes the type code stamped on each
 * parsed Link to "3". The mandatory flag stays false.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

/**
 * Converts TEL LinkType to com.ixvoza.vodafone360updates.communication.entities.Link
 */
public class CallLinkTypeConverter extends LinkTypeConverter {

	@Override
	protected String getLinkType() {
		return "3";
	}
}
