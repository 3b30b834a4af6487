/*
 * Handles the JSON of IntroductionLinks, whose only key is "self", passing the Link object in it
 * to the LoganSquare Link mapper. parse returns null for anything but an object and ignores every
 * other key; serialize omits self when it is null, giving {} when writeStartAndEnd is true.
 */
package com.ixvoza.vodafone360updates.communication.entities.introduction;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.Link;

import java.io.IOException;

public final class IntroductionLinks$$JsonObjectMapper extends JsonMapper<IntroductionLinks> {

  private static final JsonMapper<Link> linkMapper = LoganSquare.mapperFor(Link.class);

  @Override
  public IntroductionLinks parse(JsonParser jsonParser) throws IOException {
    IntroductionLinks instance = new IntroductionLinks();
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
      // Skips any other key's nested value so unknown keys do not throw the loop off.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(IntroductionLinks instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("self".equals(fieldName)) {
      instance.setSelf(linkMapper.parse(jsonParser));
    }
  }

  @Override
  public void serialize(IntroductionLinks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getSelf() != null) {
      jsonGenerator.writeFieldName("self");
      // Passing true makes the Link mapper open and close the nested object itself.
      linkMapper.serialize(object.getSelf(), jsonGenerator, true);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
