/*
 * Reads and writes RemoteSettings as JSON. scalars maps names to single strings, and vectors maps
 * names to lists of strings. parse walks the top-level fields through parseField and ignores
 * unknown ones, and serialize writes each map only when it is set. A round trip keeps keys and
 * null entries, except null elements inside a vector, which are dropped on write.
 */
package com.ixvoza.vodafone360updates.communication.entities;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemoteSettings$$JsonObjectMapper extends JsonMapper<RemoteSettings> {

  @Override
  public RemoteSettings parse(JsonParser jsonParser) throws IOException {
    RemoteSettings instance = new RemoteSettings();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped and gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value of a field that parseField did not read.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RemoteSettings instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("scalars".equals(fieldName)) {
      // A scalars value that is not an object, JSON null included, leaves scalars null.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, String> map1 = new HashMap<String, String>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key1 = jsonParser.getText();
          jsonParser.nextToken();
          // JSON null is kept as a null entry rather than dropped.
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            map1.put(key1, null);
          } else {
            map1.put(key1, jsonParser.getValueAsString(null));
          }
        }
        instance.setScalars(map1);
      } else {
        instance.setScalars(null);
      }
    } else if ("vectors".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, List<String>> map1 = new HashMap<String, List<String>>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key1 = jsonParser.getText();
          jsonParser.nextToken();
          // A vector value that is not an array, e.g. null or a single string, becomes a null
          // entry for that key.
          if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
            ArrayList<String> collection2 = new ArrayList<String>();
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              // Each element is stored as its text; a JSON null element becomes a null list entry.
              collection2.add(jsonParser.getValueAsString(null));
            }
            map1.put(key1, collection2);
          } else {
            map1.put(key1, null);
          }
        }
        instance.setVectors(map1);
      } else {
        instance.setVectors(null);
      }
    }
  }

  @Override
  public void serialize(RemoteSettings object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    final Map<String, String> scalars = object.getScalars();
    if (scalars != null) {
      jsonGenerator.writeFieldName("scalars");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, String> entry1 : scalars.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey());
        if (entry1.getValue() != null) {
          jsonGenerator.writeString(entry1.getValue());
        } else {
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }

    final Map<String, List<String>> vectors = object.getVectors();
    if (vectors != null) {
      jsonGenerator.writeFieldName("vectors");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, List<String>> entry1 : vectors.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey());
        if (entry1.getValue() != null) {
          jsonGenerator.writeStartArray();
          for (String element2 : entry1.getValue()) {
            // Null elements are skipped, so ["a", null, "b"] is written as ["a","b"] and the list
            // shrinks by one on a round trip.
            if (element2 != null) {
              jsonGenerator.writeString(element2);
            }
          }
          jsonGenerator.writeEndArray();
        } else {
          // A null list is written as JSON null, which parse reads back as a null entry.
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }

    // Closes the object only if this call opened it.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
