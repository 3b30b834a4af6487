/*
 * Moves PolluxEvent between JSON and objects using LoganSquare with Jackson's parser and
 * generator. The subclass declares no JSON fields, so parse sends each field name it finds to
 * Event's mapper, and serialize writes Event's fields with optional surrounding braces.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

import java.io.IOException;

public final class PolluxEvent$$JsonObjectMapper extends JsonMapper<PolluxEvent> {
	private static final JsonMapper<Event> parentObjectMapper = LoganSquare.mapperFor(Event.class);
	

	@Override
	public PolluxEvent parse(JsonParser jsonParser) throws IOException {
		PolluxEvent instance = new PolluxEvent();
		// A parser that has not been advanced yet has no current token; one step moves it onto the
		// first token.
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
			// Keeps the loop aligned: a nested value that parseField did not consume is skipped
			// whole.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(PolluxEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
		parentObjectMapper.parseField(instance, fieldName, jsonParser);
		
	}

	@Override
	public void serialize(PolluxEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
