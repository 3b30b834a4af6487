/*
 * Reads and writes ClientTranslations as JSON with a streaming parser, handling only the
 * translations object of string values. parse walks the top-level fields and hands each one to
 * parseField.
 */
package com.ixvoza.vodafone360updates.communication.entities;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ClientTranslations$$JsonObjectMapper extends JsonMapper<ClientTranslations> {

  @Override
  public ClientTranslations parse(JsonParser jsonParser) throws IOException {
    ClientTranslations instance = new ClientTranslations();
    // A parser that has not been advanced yet is moved onto its first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object is skipped and yields null instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value that parseField did not consume, such as an unknown
      // field's; after a consumed value there is nothing left to skip.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ClientTranslations instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("translations".equals(fieldName)) {
      // Any non-object value, JSON null included, leaves translations null.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, String> map1 = new HashMap<String, String>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key1 = jsonParser.getText();
          jsonParser.nextToken();
          // A JSON null value stays as a null entry; other scalars are stored as their text, e.g.
          // 5 becomes "5".
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            map1.put(key1, null);
          } else {
            map1.put(key1, jsonParser.getValueAsString(null));
          }
        }
        instance.setTranslations(map1);
      } else {
        instance.setTranslations(null);
      }
    }
  }

  @Override
  public void serialize(ClientTranslations object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, into an object the caller has
    // opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    final Map<String, String> translations = object.getTranslations();
    // A null map writes no field at all, which parse reads back as null.
    if (translations != null) {
      jsonGenerator.writeFieldName("translations");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, String> entry1 : translations.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey());
        if (entry1.getValue() != null) {
          jsonGenerator.writeString(entry1.getValue());
        } else {
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
