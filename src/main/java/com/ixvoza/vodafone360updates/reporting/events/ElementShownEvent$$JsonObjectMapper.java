/*
 * Converts an ElementShownEvent to and from JSON by deferring to LoganSquare's mapper for Event.
 * parse creates the event through the no-argument constructor and passes each field name, with the
 * parser positioned on its value, to the parent's parseField; serialize lets the parent write all
 * fields between the braces added when writeStartAndEnd is true.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

import java.io.IOException;

public final class ElementShownEvent$$JsonObjectMapper extends JsonMapper<ElementShownEvent> {
  private static final JsonMapper<Event> parentObjectMapper = LoganSquare.mapperFor(Event.class);

  public ElementShownEvent parse(JsonParser jsonParser) throws IOException {
    ElementShownEvent instance = new ElementShownEvent();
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
      // Skips over any array or object value so the next nextToken lands on a field name or the
      // closing brace of this object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(ElementShownEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
    parentObjectMapper.parseField(instance, fieldName, jsonParser);
  }

  public void serialize(ElementShownEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
