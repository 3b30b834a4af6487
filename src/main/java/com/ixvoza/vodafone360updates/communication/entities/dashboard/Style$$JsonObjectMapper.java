/*
 * Reads and writes the single nullable visible flag of a Style. parse accepts only a JSON object
 * and returns null for anything else; serialize omits the flag when it is null, so after a round
 * trip Style.isVisible still treats the style as visible.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Style$$JsonObjectMapper extends JsonMapper<Style> {

  @Override
  public Style parse(JsonParser jsonParser) throws IOException {
    Style instance = new Style();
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
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Style instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("visible".equals(fieldName)) {
      // JSON null is checked first so the flag stays null instead of becoming false; other values
      // go through getValueAsBoolean, e.g. true gives true and "yes" gives false.
      instance.setVisible(jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(jsonParser.getValueAsBoolean()));
    }
  }

  @Override
  public void serialize(Style object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getVisible() != null) {
      jsonGenerator.writeBooleanField("visible", object.getVisible());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
