/*
 * JSON mapper for NotInstalledTag. Parse walks one object, handles the "application" field itself
 * and passes every other field to the UATag mapper. Serialize writes "application" and then lets
 * the UATag mapper add its fields into the same object. The parent mapper is looked up once and
 * held in a static field.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class NotInstalledTag$$JsonObjectMapper extends JsonMapper<NotInstalledTag> {
  private static final JsonMapper<UATag> parentObjectMapper = LoganSquare.mapperFor(UATag.class);

  @Override
  public NotInstalledTag parse(JsonParser jsonParser) throws IOException {
    NotInstalledTag instance = new NotInstalledTag();
    // A fresh parser has no current token yet, so it is advanced once to reach the object start.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as JSON null or an array, is skipped whole and gives
    // null instead of a tag.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value before the field handler reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Discards nested content the handler did not consume, keeping the loop aligned on field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NotInstalledTag instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("application".equals(fieldName)) {
      // getValueAsString(null) turns numbers and booleans into text and yields null for JSON null,
      // objects and arrays.
      instance.setApplication(jsonParser.getValueAsString(null));
    } else {
      // Any other field name goes to the UATag mapper.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(NotInstalledTag object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null application is left out of the output instead of being written as null.
    if (object.getApplication() != null) {
      jsonGenerator.writeStringField("application", object.getApplication());
    }
    // false makes the parent add only its fields inside the object opened here.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
