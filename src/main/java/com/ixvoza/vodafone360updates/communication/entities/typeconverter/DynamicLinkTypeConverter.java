/*
 * Parses a Link the same way as the base converter, but with type code "0". The mandatory flag is
 * copied from the link's own isAuthenticationMandatory value instead of the isMandatory() hook.
 * Serialization is inherited unchanged.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonParser;
import com.ixvoza.vodafone360updates.communication.entities.Link;

import java.io.IOException;

/**
 * Link converter whose mandatory flag follows the link's authentication requirement.
 */
public class DynamicLinkTypeConverter extends LinkTypeConverter {

	@Override
	protected String getLinkType() {
		return "0";
	}

	@Override
	public Link parse(JsonParser jsonParser) throws IOException {
		Link link = LoganSquare.mapperFor(Link.class).parse(jsonParser);
		// A null link from the mapper is passed through without setting either field.
		if (link != null) {
			link.setType(getLinkType());
			link.setMandatory(link.isAuthenticationMandatory());
		}
		return link;
	}
}
