/*
 * Maps DashboardSubscription1 to and from JSON, adding no fields of its own. parse creates the
 * concrete instance and walks the object. Both parseField and serialize hand every field to the
 * DashboardWithItemList mapper, which reads and writes the items array and passes the remaining
 * fields on to the Dashboard mapper.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DashboardSubscription1$$JsonObjectMapper extends JsonMapper<DashboardSubscription1> {
	private static final JsonMapper<DashboardWithItemList> parentObjectMapper = LoganSquare.mapperFor(DashboardWithItemList.class);

	@Override
	public DashboardSubscription1 parse(JsonParser jsonParser) throws IOException {
		DashboardSubscription1 instance = new DashboardSubscription1();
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
			// Skips whatever value parseField left unread, keeping the loop on field names.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(DashboardSubscription1 instance, String fieldName, JsonParser jsonParser) throws IOException {
		parentObjectMapper.parseField(instance, fieldName, jsonParser);
	}

	@Override
	public void serialize(DashboardSubscription1 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// The parent writes items and base fields into the object opened here; passing false
		// prevents a nested object.
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
