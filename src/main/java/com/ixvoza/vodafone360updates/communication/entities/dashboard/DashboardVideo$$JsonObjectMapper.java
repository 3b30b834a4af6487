/*
 * Maps DashboardVideo to and from JSON. parse creates the instance and walks the JSON object.
 * parseField and serialize pass every field to the Dashboard mapper, since the class adds no JSON
 * fields.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DashboardVideo$$JsonObjectMapper extends JsonMapper<DashboardVideo> {
	private static final JsonMapper<Dashboard> parentObjectMapper = LoganSquare.mapperFor(Dashboard.class);

	@Override
	public DashboardVideo parse(JsonParser jsonParser) throws IOException {
		DashboardVideo instance = new DashboardVideo();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			// Non-object input is skipped and gives null.
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips any nested value left unread, so the loop stays on field names.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(DashboardVideo instance, String fieldName, JsonParser jsonParser) throws IOException {
		parentObjectMapper.parseField(instance, fieldName, jsonParser);
	}

	@Override
	public void serialize(DashboardVideo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// Passing false puts the base fields inside the object opened above.
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
