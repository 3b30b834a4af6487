/*
 * Handles JSON conversion for VodafoneIdEvent through LoganSquare using Jackson's parser and
 * generator. Each field goes to Event's mapper, so this subclass has the same JSON shape as Event;
 * parse iterates one object and serialize writes its fields with optional braces.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

import java.io.IOException;

public final class VodafoneIdEvent$$JsonObjectMapper extends JsonMapper<VodafoneIdEvent> {
	/**
	 * Obtained once from LoganSquare when the class loads, then shared by all three methods.
	 */
	private static final JsonMapper<Event> parentObjectMapper = LoganSquare.mapperFor(Event.class);
	

	@Override
	public VodafoneIdEvent parse(JsonParser jsonParser) throws IOException {
		VodafoneIdEvent instance = new VodafoneIdEvent();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// A top-level value other than an object, for example JSON null, returns null.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Ensures that a leftover nested value is not read as the next field name.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(VodafoneIdEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
		parentObjectMapper.parseField(instance, fieldName, jsonParser);
		
	}

	@Override
	public void serialize(VodafoneIdEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
