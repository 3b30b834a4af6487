/*
 * Converts DashboardNumericTitleText1 objects to and from JSON with Jackson's streaming parser and
 * generator. It handles the itemValue and dateValue objects itself and passes every other field to
 * the Dashboard mapper. parse walks one JSON object field by field through parseField. serialize
 * writes the two local objects and then lets the parent add its fields to the same open object.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.ItemValue;

import java.io.IOException;

public final class DashboardNumericTitleText1$$JsonObjectMapper extends JsonMapper<DashboardNumericTitleText1> {
	private static final JsonMapper<Dashboard> parentObjectMapper = LoganSquare.mapperFor(Dashboard.class);
	private static final JsonMapper<ItemValue> itemValueMapper = LoganSquare.mapperFor(ItemValue.class);

	@Override
	public DashboardNumericTitleText1 parse(JsonParser jsonParser) throws IOException {
		DashboardNumericTitleText1 instance = new DashboardNumericTitleText1();
		// A fresh parser has no current token yet, so one step moves it onto the opening brace. A
		// parser already positioned by an enclosing mapper is left where it is.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			// Any non-object value, such as JSON null or an array, is skipped whole and yields
			// null instead of an empty instance.
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips any object or array value that parseField left unread, such as an unknown
			// nested field, so the loop resumes at the next field name.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(DashboardNumericTitleText1 instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("dateValue".equals(fieldName)) {
			instance.setDateValue(itemValueMapper.parse(jsonParser));
		} else if ("itemValue".equals(fieldName)) {
			instance.setItemValue(itemValueMapper.parse(jsonParser));
		} else {
			parentObjectMapper.parseField(instance, fieldName, jsonParser);
		}
	}

	@Override
	public void serialize(DashboardNumericTitleText1 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// A null part is left out of the output entirely, so parsing that output leaves the field
		// null.
		if (object.getDateValue() != null) {
			jsonGenerator.writeFieldName("dateValue");
			itemValueMapper.serialize(object.getDateValue(), jsonGenerator, true);
		}

		if (object.getItemValue() != null) {
			jsonGenerator.writeFieldName("itemValue");
			itemValueMapper.serialize(object.getItemValue(), jsonGenerator, true);
		}
		// Passing false keeps the parent from opening a second object, so its fields sit beside
		// dateValue and itemValue.
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
