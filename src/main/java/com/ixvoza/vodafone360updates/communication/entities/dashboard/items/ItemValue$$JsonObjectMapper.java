/*
 * Reads and writes the four string fields of an ItemValue: displayText, label, unit and value.
 * parse checks that it starts on an object, then reads key after key through parseField until the
 * object's end; serialize writes only the fields that are set.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard.items;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ItemValue$$JsonObjectMapper extends JsonMapper<ItemValue> {

  @Override
  public ItemValue parse(JsonParser jsonParser) throws IOException {
    ItemValue instance = new ItemValue();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A non-object input, e.g. a bare string or JSON null, yields null without reading past that
      // value.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Every field here is a string, so a nested object or array under any key is skipped whole.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ItemValue instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("displayText".equals(fieldName)) {
      instance.setDisplayText(jsonParser.getValueAsString(null));
    } else if ("label".equals(fieldName)) {
      instance.setLabel(jsonParser.getValueAsString(null));
    } else if ("unit".equals(fieldName)) {
      instance.setUnit(jsonParser.getValueAsString(null));
    } else if ("value".equals(fieldName)) {
      // value is kept as text: a JSON number such as 12.5 is stored as the string "12.5", and JSON
      // null as null.
      instance.setValue(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ItemValue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Fields are written in this fixed order, not in the order they were received.
    if (object.getDisplayText() != null) {
      jsonGenerator.writeStringField("displayText", object.getDisplayText());
    }

    if (object.getLabel() != null) {
      jsonGenerator.writeStringField("label", object.getLabel());
    }

    if (object.getUnit() != null) {
      jsonGenerator.writeStringField("unit", object.getUnit());
    }

    if (object.getValue() != null) {
      jsonGenerator.writeStringField("value", object.getValue());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
