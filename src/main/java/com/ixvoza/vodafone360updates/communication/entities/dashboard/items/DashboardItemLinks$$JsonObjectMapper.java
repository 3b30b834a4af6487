/*
 * Converts DashboardItemLinks to and from JSON with a streaming Jackson parser and generator.
 * parse walks one JSON object token by token and hands each field to parseField. parseField fills
 * the icon through the shared OptionalLinkTypeConverter and the web action through the Link
 * mapper, and drops every other key. serialize writes those same two keys back out.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard.items;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.OptionalLinkTypeConverter;

import java.io.IOException;

public final class DashboardItemLinks$$JsonObjectMapper extends JsonMapper<DashboardItemLinks> {
  protected static final OptionalLinkTypeConverter OPTIONAL_LINK_TYPE_CONVERTER = new OptionalLinkTypeConverter();
  private static final JsonMapper<Link> LINK_MAPPER = LoganSquare.mapperFor(Link.class);

  @Override
  public DashboardItemLinks parse(JsonParser jsonParser) throws IOException {
    DashboardItemLinks instance = new DashboardItemLinks();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as JSON null or an array, is skipped whole and yields null
    // rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of any nested value that parseField left unread, such as an object under an
      // unknown key, so the next loop step lands on a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DashboardItemLinks instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("icon".equals(fieldName)) {
      instance.setIcon(OPTIONAL_LINK_TYPE_CONVERTER.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/cta/web".equals(fieldName)) {
      instance.setWeb(LINK_MAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(DashboardItemLinks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    OPTIONAL_LINK_TYPE_CONVERTER.serialize(object.getIcon(), "icon", true, jsonGenerator);

    // A null web link is left out entirely, while the icon above is handed to the converter even
    // when null.
    if (object.getWeb() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/cta/web");
      LINK_MAPPER.serialize(object.getWeb(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
