/*
 * Turns UninstallAppEvent into JSON and back with LoganSquare over Jackson. Event's mapper handles
 * each field: parse feeds it one name-value pair per loop turn until the closing brace, and
 * serialize places its output inside an object that this class opens and closes on request.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

import java.io.IOException;

public final class UninstallAppEvent$$JsonObjectMapper extends JsonMapper<UninstallAppEvent> {
	private static final JsonMapper<Event> parentObjectMapper = LoganSquare.mapperFor(Event.class);
	

	@Override
	public UninstallAppEvent parse(JsonParser jsonParser) throws IOException {
		// Created through the no-argument constructor, whose Event values stay unless a JSON field
		// replaces them.
		UninstallAppEvent instance = new UninstallAppEvent();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Nested objects or arrays that parseField did not read are passed over here, so the
			// next token is a name or the end.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(UninstallAppEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
		parentObjectMapper.parseField(instance, fieldName, jsonParser);
		
	}

	@Override
	public void serialize(UninstallAppEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
