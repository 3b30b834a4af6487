/*
 * Converts DashboardNumericTitleText2 to and from JSON. The only field it handles itself is
 * dateValue, which it reads and writes through the ItemValue mapper. Every other field name goes
 * to the Dashboard mapper. parse drives a field loop over one JSON object, and serialize writes
 * dateValue before the parent adds its fields to the same object.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.ItemValue;

import java.io.IOException;

public final class DashboardNumericTitleText2$$JsonObjectMapper extends JsonMapper<DashboardNumericTitleText2> {
	private static final JsonMapper<Dashboard> parentObjectMapper = LoganSquare.mapperFor(Dashboard.class);
	private static final JsonMapper<ItemValue> itemValueMapper = LoganSquare.mapperFor(ItemValue.class);

	@Override
	public DashboardNumericTitleText2 parse(JsonParser jsonParser) throws IOException {
		DashboardNumericTitleText2 instance = new DashboardNumericTitleText2();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			// Non-object input, such as JSON null, is skipped and gives null.
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips any nested value that parseField did not consume, so the next nextToken lands
			// on a field name or the closing brace.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(DashboardNumericTitleText2 instance, String fieldName, JsonParser jsonParser) throws IOException {
		// A JSON "itemValue" key is not handled here; it goes to the Dashboard mapper like any
		// other name this branch does not match.
		if ("dateValue".equals(fieldName)) {
			instance.setDateValue(itemValueMapper.parse(jsonParser));
		} else {
			parentObjectMapper.parseField(instance, fieldName, jsonParser);
		}
	}

	@Override
	public void serialize(DashboardNumericTitleText2 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// A null dateValue is omitted, so a later parse leaves it null.
		if (object.getDateValue() != null) {
			jsonGenerator.writeFieldName("dateValue");
			itemValueMapper.serialize(object.getDateValue(), jsonGenerator, true);
		}

		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
