/*
 * Reads and writes DashboardImageTitleGauge1 as JSON. parse loops over the object's fields and
 * passes each one to parseField, which handles "level" and "subServices" itself and hands every
 * other name to the Dashboard mapper. serialize writes those two fields first, then lets the
 * parent add its own fields into the same object.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to marshal objects of {@linkplain DashboardImageTitleGauge1} class to/from JSON format.
 */
public final class DashboardImageTitleGauge1$$JsonObjectMapper extends
    JsonMapper<DashboardImageTitleGauge1> {
  /**
   * Resolved once per class load; it handles every field name other than the two handled here.
   */
  private static final JsonMapper<Dashboard>
    parentObjectMapper =
      LoganSquare.mapperFor(Dashboard.class);

  @Override public DashboardImageTitleGauge1 parse(JsonParser jsonParser) throws IOException {
    DashboardImageTitleGauge1 instance = new DashboardImageTitleGauge1();
    // A parser that has not been read yet has no current token, so it is advanced to the first
    // one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as a JSON null, is skipped whole and returns null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a nested value that was not consumed, this skips to its end; after "subServices" the
      // parser already sits on END_ARRAY, so nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(DashboardImageTitleGauge1 instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    if ("level".equals(fieldName)) {
      // Gives the text of a string or other scalar token, and null for a JSON null.
      instance.setLevel(jsonParser.getValueAsString(null));
    } else if ("subServices".equals(fieldName)) {
      // Only an array builds a list; any other value, JSON null included, sets the list to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection = new ArrayList<String>();
        // Reads items until END_ARRAY, so ["a","b"] gives a two-item list and [] gives an empty
        // one.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item;
          item = jsonParser.getValueAsString(null);
          collection.add(item);
        }
        instance.setSubServices(collection);
      } else {
        instance.setSubServices(null);
      }
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override public void serialize(DashboardImageTitleGauge1 object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null level is left out entirely rather than written as a JSON null.
    if (object.getLevel() != null) {
      jsonGenerator.writeStringField("level", object.getLevel());
    }

    List<String> lslist = object.getSubServices();
    if (lslist != null) {
      jsonGenerator.writeFieldName("subServices");
      jsonGenerator.writeStartArray();
      for (String lslistItem : lslist) {
        // Null entries are dropped, so a list of a, null, b is written as ["a","b"] and reads back
        // with two items.
        if (lslistItem != null) {
          jsonGenerator.writeString(lslistItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Parent fields follow the two fields above inside the same object, since false stops the
    // parent from opening its own.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
