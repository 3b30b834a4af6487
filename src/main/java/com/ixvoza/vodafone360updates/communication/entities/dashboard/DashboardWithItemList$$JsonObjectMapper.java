/*
 * Reads and writes the items array for subclasses of DashboardWithItemList and delegates all other
 * fields to the Dashboard mapper. A subclass mapper creates the concrete instance and calls
 * parseField here for each field. It also calls serialize with writeStartAndEnd false, which adds
 * items and the base fields to the subclass's own object.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DashboardWithItemList$$JsonObjectMapper extends JsonMapper<DashboardWithItemList> {
	private static final JsonMapper<Dashboard> parentObjectMapper = LoganSquare.mapperFor(Dashboard.class);
	private static final JsonMapper<DashboardItem> dashboardItemMapper = LoganSquare.mapperFor(DashboardItem.class);

	@Override
	public DashboardWithItemList parse(JsonParser jsonParser) throws IOException {
		// DashboardWithItemList is abstract, so no instance can be made here. This method returns
		// null without reading the parser.
		return null;
	}

	@Override
	public void parseField(DashboardWithItemList instance, String fieldName, JsonParser jsonParser) throws IOException {
		 if ("items".equals(fieldName)) {
			 // Any non-array value, including JSON null, sets items to null rather than to an
			 // empty list.
			 if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				 ArrayList<DashboardItem> items = new ArrayList<DashboardItem>();
				 // Each nextToken lands on an element's first token, which the item mapper then
				 // consumes. An empty array gives an empty list.
				 while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					 DashboardItem item_element = dashboardItemMapper.parse(jsonParser);
					 items.add(item_element);
				 }
				 instance.setItems(items);
			 } else {
				 instance.setItems(null);
			 }
		 } else {
			parentObjectMapper.parseField(instance, fieldName, jsonParser);
		}
	}

	@Override
	public void serialize(DashboardWithItemList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		List<DashboardItem> lslistitems = object.getItems();
		if (lslistitems != null) {
			jsonGenerator.writeFieldName("items");

			jsonGenerator.writeStartArray();
			for (DashboardItem items_element : lslistitems) {
				// Null entries are dropped, so a list [a, null, b] is written as a two-element
				// array.
				if (items_element != null) {
					dashboardItemMapper.serialize(items_element, jsonGenerator, true);
				}

			}
			jsonGenerator.writeEndArray();
		}
		parentObjectMapper.serialize(object, jsonGenerator, false);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
