/*
 * Reads and writes IntroductionItem JSON: links through the IntroductionItemLinks mapper, rank as
 * an int and text as a string. parse reads one object key by key through parseField and skips what
 * it does not use; serialize writes links and text only when they are set but always writes rank.
 */
package com.ixvoza.vodafone360updates.communication.entities.introduction;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class IntroductionItem$$JsonObjectMapper extends JsonMapper<IntroductionItem> {

  private static final JsonMapper<IntroductionItemLinks> introductionItemLinksMapper = LoganSquare.mapperFor(IntroductionItemLinks.class);

  @Override
  public IntroductionItem parse(JsonParser jsonParser) throws IOException {
    IntroductionItem instance = new IntroductionItem();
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
      // If parseField handed an object to the links mapper, the parser already sits on that
      // object's end and this skip does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(IntroductionItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("links".equals(fieldName)) {
      instance.setLinks(introductionItemLinksMapper.parse(jsonParser));
    } else if ("rank".equals(fieldName)) {
      // A missing or null rank leaves 0; a numeric string such as "2" is parsed to 2.
      instance.setRank(jsonParser.getValueAsInt());
    } else if ("text".equals(fieldName)) {
      instance.setText(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(IntroductionItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getLinks() != null) {
      jsonGenerator.writeFieldName("links");
      introductionItemLinksMapper.serialize(object.getLinks(), jsonGenerator, true);
    }

    // Written even when 0, since the primitive cannot tell a missing rank from rank 0.
    jsonGenerator.writeNumberField("rank", object.getRank());

    if (object.getText() != null) {
      jsonGenerator.writeStringField("text", object.getText());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
