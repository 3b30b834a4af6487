package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

/**
 * Uses the base behaviour unchanged: type "1" and not mandatory.
 */
public class OptionalLinkTypeConverter extends LinkTypeConverter {
	// nothing to add
}
