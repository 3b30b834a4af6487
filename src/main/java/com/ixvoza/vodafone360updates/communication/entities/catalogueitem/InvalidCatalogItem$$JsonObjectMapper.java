/*
 * Maps InvalidCatalogItem to and from JSON by reusing the CatalogueItem mapper for every field.
 * parse builds an InvalidCatalogItem, whose constructor sets the type to "invalid", and feeds each
 * field to the parent's parseField. A "type" key in the input therefore overwrites that value.
 * serialize opens and closes the object itself and lets the parent write the fields in between.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class InvalidCatalogItem$$JsonObjectMapper extends JsonMapper<InvalidCatalogItem> {
	private static final JsonMapper<CatalogueItem> parentObjectMapper = LoganSquare.mapperFor(CatalogueItem.class);

	@Override
	public InvalidCatalogItem parse(JsonParser jp) throws IOException {
		InvalidCatalogItem instance = new InvalidCatalogItem();
		if (jp.getCurrentToken() == null) {
			jp.nextToken();
		}
		// Non-object input is skipped and gives null, the same as in the parent mapper.
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jp.getCurrentName();
			jp.nextToken();
			parseField(instance, fieldName, jp);
			jp.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(InvalidCatalogItem instance, String fieldName, JsonParser jp) throws IOException {
		parentObjectMapper.parseField(instance, fieldName, jp);
	}

	@Override
	public void serialize(InvalidCatalogItem object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jgen.writeStartObject();
		}
		// false keeps the parent from writing a second pair of braces inside the ones written
		// here.
		parentObjectMapper.serialize(object, jgen, false);
		if (writeStartAndEnd) {
			jgen.writeEndObject();
		}
	}
}
