/*
 * JSON mapper for EligibilityTag, which has no fields of its own. Parse walks one object and hands
 * every field to the UATag mapper. Serialize lets that mapper write all fields inside an object
 * that this method opens and closes itself.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class EligibilityTag$$JsonObjectMapper extends JsonMapper<EligibilityTag> {
  private static final JsonMapper<UATag> parentObjectMapper = LoganSquare.mapperFor(UATag.class);

  @Override
  public EligibilityTag parse(JsonParser jsonParser) throws IOException {
    EligibilityTag instance = new EligibilityTag();
    // Advances a fresh parser onto its first token so the object check below sees the real start.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, including JSON null, is skipped and gives null rather than an empty tag.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps to the value of the field before the parent reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever nested content the parent left unread, keeping the loop aligned on field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EligibilityTag instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Every field, known or not, goes to the UATag mapper.
    parentObjectMapper.parseField(instance, fieldName, jsonParser);
  }

  @Override
  public void serialize(EligibilityTag object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // false stops the parent from writing its own braces, since they are handled here.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
