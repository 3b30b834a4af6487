/*
 * Converts UATag objects to and from JSON objects with "group" and "tag" string fields under the
 * logansquare JsonMapper contract. parse moves to the object start, then for each field steps onto
 * its value and passes it to parseField, which sets the matching property. serialize writes only
 * the non-null properties, optionally wrapped in braces. The behavior property is never read or
 * written here.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class UATag$$JsonObjectMapper extends JsonMapper<UATag> {
  @Override public UATag parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    com.ixvoza.vodafone360updates.communication.entities.ua.UATag instance = new com.ixvoza.vodafone360updates.communication.entities.ua.UATag();
    // A parser that has not been advanced yet has no current token, so step once; this accepts
    // both fresh parsers and ones already positioned on START_OBJECT.
    if(jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON array or scalar here is skipped whole and yields null, not an empty UATag.
    if(jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while(jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Unknown fields holding an object or array are not consumed by parseField, so this skips
      // them and the next token is the next field name; for scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(com.ixvoza.vodafone360updates.communication.entities.ua.UATag instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("group".equals(fieldName)) {
      // A JSON null sets group to null, which overrides the "" default.
      instance.setGroup(jsonParser.getValueAsString(null));
    } else if ("tag".equals(fieldName)) {
      instance.setTag(jsonParser.getValueAsString(null));
    }
  }

  @Override public void serialize(com.ixvoza.vodafone360updates.communication.entities.ua.UATag object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getGroup() != null) {
      jsonGenerator.writeStringField("group", object.getGroup());
    }
    if (object.getTag() != null) {
      jsonGenerator.writeStringField("tag", object.getTag());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
