/*
 * Reads and writes InstallAppEvent as JSON with Jackson's streaming API under LoganSquare. The
 * subclass has no JSON field of its own: parse walks one object and passes each field to Event's
 * mapper, and serialize lets that mapper write the body inside braces that this class controls.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

import java.io.IOException;

public final class InstallAppEvent$$JsonObjectMapper extends JsonMapper<InstallAppEvent> {
	/**
	 * Fetched once when the class loads and shared by every parse and serialize call.
	 */
	private static final JsonMapper<Event> parentObjectMapper = LoganSquare.mapperFor(Event.class);
	

	@Override
	public InstallAppEvent parse(JsonParser jsonParser) throws IOException {
		InstallAppEvent instance = new InstallAppEvent();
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
			// Skips an object or array value that the parent mapper left unread, so the next loop
			// turn starts on a field name.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(InstallAppEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
		parentObjectMapper.parseField(instance, fieldName, jsonParser);
		
	}

	@Override
	public void serialize(InstallAppEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
