/*
 * Maps InstalledAppDataEvent to and from JSON through LoganSquare over Jackson's token stream.
 * Every field goes to Event's mapper; this class only opens the object, loops over its fields and,
 * when asked, wraps the serialized body in braces.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

import java.io.IOException;

public final class InstalledAppDataEvent$$JsonObjectMapper extends JsonMapper<InstalledAppDataEvent> {
	private static final JsonMapper<Event> parentObjectMapper = LoganSquare.mapperFor(Event.class);
	

	@Override
	public InstalledAppDataEvent parse(JsonParser jsonParser) throws IOException {
		// Built with the no-argument constructor, so fields absent from the JSON keep the values
		// that constructor set.
		InstalledAppDataEvent instance = new InstalledAppDataEvent();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Input that is not an object, such as JSON null or an array, yields null instead of an
		// event.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(InstalledAppDataEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
		parentObjectMapper.parseField(instance, fieldName, jsonParser);
		
	}

	@Override
	public void serialize(InstalledAppDataEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// false stops the parent from writing a second pair of braces inside this object.
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
