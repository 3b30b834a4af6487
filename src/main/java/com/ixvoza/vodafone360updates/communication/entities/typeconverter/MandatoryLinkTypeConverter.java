/*
 * Changes only the mandatory flag: parsed links keep the base type "1" and are marked mandatory.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

public class MandatoryLinkTypeConverter extends LinkTypeConverter {

	@Override
	protected boolean isMandatory() {
		return true;
	}
}
