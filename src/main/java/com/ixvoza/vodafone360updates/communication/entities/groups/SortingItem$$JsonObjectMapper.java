/*
 * Turns SortingItem objects into JSON and back, for the attribute and order strings. parse reads
 * one object through parseField and returns null for anything else; serialize leaves out a null
 * attribute or order.
 */
package com.ixvoza.vodafone360updates.communication.entities.groups;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SortingItem$$JsonObjectMapper extends JsonMapper<SortingItem> {

  @Override
  public SortingItem parse(JsonParser jsonParser) throws IOException {
    SortingItem instance = new SortingItem();
    // When the parser has not started, its first token is read here so a fresh parser can be
    // passed straight in.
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
      // Skips nested values under unknown or unexpected keys so the next nextToken lands on a
      // field name or the closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SortingItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("attribute".equals(fieldName)) {
      instance.setAttribute(jsonParser.getValueAsString(null));
    } else if ("order".equals(fieldName)) {
      // order is taken as any text; nothing here limits it to "asc" or "desc".
      instance.setOrder(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SortingItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getAttribute() != null) {
      jsonGenerator.writeStringField("attribute", object.getAttribute());
    }

    if (object.getOrder() != null) {
      jsonGenerator.writeStringField("order", object.getOrder());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
