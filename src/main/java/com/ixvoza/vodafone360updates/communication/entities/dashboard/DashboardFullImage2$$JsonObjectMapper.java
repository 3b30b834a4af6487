/*
 * Converts DashboardFullImage2 objects to and from JSON with the Jackson streaming API, and adds
 * no fields of its own. parse walks the object field by field and hands each one to parseField,
 * which forwards it to the Dashboard mapper. serialize likewise lets that mapper write the fields.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Class to marshal objects of {@linkplain DashboardFullImage2} class to/from JSON format.
 *
 */
public final class DashboardFullImage2$$JsonObjectMapper extends JsonMapper<DashboardFullImage2> {

  /**
   * Looked up once when the class loads and shared by all calls; it handles every field this type
   * has.
   */
  private static final JsonMapper<Dashboard> parentObjectMapper = LoganSquare.mapperFor(Dashboard.class);


   @Override
  public DashboardFullImage2 parse(JsonParser jsonParser) throws IOException {
    DashboardFullImage2 instance = new DashboardFullImage2();
    // A fresh parser has no current token yet, so it is advanced once to reach the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as a JSON null or an array, is skipped whole and yields null
    // instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array the field handler left unread, so the next nextToken
      // lands on the following field name; on a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

   @Override
  public void parseField(DashboardFullImage2 instance, String fieldName, JsonParser jsonParser) throws IOException {
parentObjectMapper.parseField(instance, fieldName, jsonParser);
  }

   @Override
  public void serialize(DashboardFullImage2 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Passing false makes the parent write its fields into the object opened here rather than into
    // one of its own.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
