/*
 * Base converter for Link fields. Parse reads a Link with LoganSquare's Link mapper, then stamps a
 * type code and a mandatory flag taken from two overridable hooks. Serialize delegates to
 * LoganSquare's registered Link converter. Subclasses change only the hooks; without overrides the
 * type is "1" and the flag is false.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.ixvoza.vodafone360updates.communication.entities.Link;

import java.io.IOException;

/**
 * Parses a Link and sets its type and mandatory flag from the subclass.
 */
public class LinkTypeConverter implements TypeConverter<Link> {

	@Override
	public Link parse(JsonParser jsonParser) throws IOException {
		Link link = LoganSquare.mapperFor(Link.class).parse(jsonParser);
		// A null result from the mapper is returned without setting either field.
		if (link != null) {
			// Set after parsing, so the hook's value replaces any type the mapper read from JSON.
			link.setType(getLinkType());
			link.setMandatory(isMandatory());
		}
		return link;
	}

	@Override
	public void serialize(Link link, String fieldName, boolean writeFieldNameForObject,
			JsonGenerator jsonGenerator) throws IOException {
		LoganSquare.typeConverterFor(Link.class).serialize(link, fieldName, writeFieldNameForObject,
				jsonGenerator);
	}

	/**
	 * Hook that subclasses override to choose the type code stamped by parse.
	 */
	protected String getLinkType() {
		return "1";
	}

	/**
	 * Hook for the mandatory flag stamped by parse. Subclasses return true to mark their links
	 * mandatory.
	 */
	protected boolean isMandatory() {
		return false;
	}
}
