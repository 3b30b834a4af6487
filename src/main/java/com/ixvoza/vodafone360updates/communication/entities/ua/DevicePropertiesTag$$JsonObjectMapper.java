/*
 * JSON mapper for DevicePropertiesTag. Parse walks one object token by token, handles the
 * "property" field itself and passes every other field to the UATag mapper. Serialize writes
 * "property" and then lets the UATag mapper add its fields into the same object. The parent mapper
 * is looked up once and held in a static field.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DevicePropertiesTag$$JsonObjectMapper extends JsonMapper<DevicePropertiesTag> {
  private static final JsonMapper<UATag> parentObjectMapper = LoganSquare.mapperFor(UATag.class);

  @Override
  public DevicePropertiesTag parse(JsonParser jsonParser) throws IOException {
    DevicePropertiesTag instance = new DevicePropertiesTag();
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
      // Discards any nested object or array the handler did not consume, so the next nextToken
      // lands on the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DevicePropertiesTag instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("property".equals(fieldName)) {
      // getValueAsString(null) turns numbers and booleans into text and yields null for JSON null,
      // objects and arrays.
      instance.setProperty(jsonParser.getValueAsString(null));
    } else {
      // Fields the parent does not know are simply not stored.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(DevicePropertiesTag object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null property is left out of the output instead of being written as null.
    if (object.getProperty() != null) {
      jsonGenerator.writeStringField("property", object.getProperty());
    }
    // false makes the parent write only its fields, not a second start or end of the object.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
