/*
 * Maps DashboardItem to and from JSON: description, displayName, id and note as strings, and links
 * through the DashboardItemLinks mapper. parse reads one object key by key through parseField and
 * ignores unknown keys; serialize writes each field only when it is not null, so a field absent on
 * input stays absent on output.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard.items;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DashboardItem$$JsonObjectMapper extends JsonMapper<DashboardItem> {

  /**
   * The nested mapper is fetched once from LoganSquare and reused for every item.
   */
  private static final JsonMapper<DashboardItemLinks> dashboardItemLinksMapper = LoganSquare.mapperFor(DashboardItemLinks.class);

  @Override
  public DashboardItem parse(JsonParser jsonParser) throws IOException {
    DashboardItem instance = new DashboardItem();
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
      // Drops the rest of any object or array value that parseField did not read, so the loop
      // lands on the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DashboardItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("description".equals(fieldName)) {
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("displayName".equals(fieldName)) {
      instance.setdisplayName(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("links".equals(fieldName)) {
      // A links value that is JSON null or not an object is handed to the nested mapper, which
      // returns null for it.
      instance.setLinks(dashboardItemLinksMapper.parse(jsonParser));
    } else if ("note".equals(fieldName)) {
      instance.setNote(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(DashboardItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }

    if (object.getdisplayName() != null) {
      jsonGenerator.writeStringField("displayName", object.getdisplayName());
    }

    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }

    // The field name is written here and the nested mapper, given true, writes the braces of the
    // links object itself.
    if (object.getLinks() != null) {
      jsonGenerator.writeFieldName("links");
      dashboardItemLinksMapper.serialize(object.getLinks(), jsonGenerator, true);
    }

    if (object.getNote() != null) {
      jsonGenerator.writeStringField("note", object.getNote());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
