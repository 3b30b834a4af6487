/*
 * Reads and writes SubCategory JSON: name and rank directly, links and style through their own
 * mappers, and groups as a map from key to Group. parse walks one object and lets parseField fill
 * each known key, ignoring the rest; serialize writes every set field and turns the groups map
 * back into an object, keeping null groups as JSON null.
 */
package com.ixvoza.vodafone360updates.communication.entities.subcategory;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.groups.Group;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class SubCategory$$JsonObjectMapper extends JsonMapper<SubCategory> {

  private static final JsonMapper<SubCategoryLinks> linksMapper = LoganSquare.mapperFor(SubCategoryLinks.class);
  private static final JsonMapper<Group> groupMapper = LoganSquare.mapperFor(Group.class);
  /**
   * All three nested mappers are looked up once for the class and shared by every call.
   */
  private static final JsonMapper<SubCategoryStyle> styleMapper = LoganSquare.mapperFor(SubCategoryStyle.class);

  @Override
  public SubCategory parse(JsonParser jsonParser) throws IOException {
    SubCategory instance = new SubCategory();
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
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SubCategory instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("groups".equals(fieldName)) {
      // Only an object is read as a groups map; "groups": null or an array sets null, and parse
      // then skips the array.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, Group> map1 = new HashMap<String, Group>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          // Each loop step starts on a field name, whose text is the group's key; the next token
          // is its value.
          String key1 = jsonParser.getText();
          jsonParser.nextToken();
          // A null value keeps its key with a null Group, so e.g. {"a": null} gives a map with one
          // null entry.
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            map1.put(key1, null);
          } else {
            map1.put(key1, groupMapper.parse(jsonParser));
          }
        }
        instance.setGroups(map1);
      } else {
        instance.setGroups(null);
      }
    } else if ("links".equals(fieldName)) {
      instance.setLinks(linksMapper.parse(jsonParser));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("rank".equals(fieldName)) {
      // Missing, null or non-numeric ranks give 0.
      instance.setRank(jsonParser.getValueAsInt());
    } else if ("style".equals(fieldName)) {
      // style goes through the SubCategoryStyle mapper; when the key is missing, setStyle is not
      // called at all.
      instance.setStyle(styleMapper.parse(jsonParser));
    }
  }

  @Override
  public void serialize(SubCategory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    final Map<String, Group> groups = object.getGroups();
    if (groups != null) {
      jsonGenerator.writeFieldName("groups");
      jsonGenerator.writeStartObject();
      // The map's own iteration order decides the output order; for a map built by parse, a
      // HashMap, that need not be the order received.
      for (Map.Entry<String, Group> entry1 : groups.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey());
        if (entry1.getValue() != null) {
          groupMapper.serialize(entry1.getValue(), jsonGenerator, true);
        } else {
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }

    if (object.getLinks() != null) {
      jsonGenerator.writeFieldName("links");
      linksMapper.serialize(object.getLinks(), jsonGenerator, true);
    }

    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }

    // rank is always written, as 0 when it was never set.
    jsonGenerator.writeNumberField("rank", object.getRank());

    if (object.getStyle() != null) {
      jsonGenerator.writeFieldName("style");
      styleMapper.serialize(object.getStyle(), jsonGenerator, true);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
