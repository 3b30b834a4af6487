/*
 * Converts between JSON and Group using Jackson streaming calls under LoganSquare's JsonMapper
 * contract. parse walks one object's fields and hands each value to parseField, which fills rank
 * and the sorting map. Each map value is delegated to the shared SortingItem mapper, and serialize
 * writes the same two keys back. Unknown keys are skipped, and parse leaves the parser on the
 * object's closing token.
 */
package com.ixvoza.vodafone360updates.communication.entities.groups;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Group$$JsonObjectMapper extends JsonMapper<Group> {
  /**
   * Looked up once when the class is initialised and shared by every parse and serialize call for
   * the map values.
   */
  private static final JsonMapper<SortingItem> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_GROUPS_SORTINGITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(SortingItem.class);

  @Override
  public Group parse(JsonParser jsonParser) throws IOException {
    Group instance = new Group();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one; a caller that already positioned it keeps its place.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A null, array or scalar is skipped as a whole subtree and yields null rather than an empty
    // Group.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the field name onto its value so parseField starts on the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a scalar or the fully read sorting map this does nothing; for a nested value under
      // an unknown key it skips to that value's end, so the loop next lands on a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Group instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("rank".equals(fieldName)) {
      // getValueAsInt coerces the token: "7" gives 7, and a non-numeric value gives 0.
      instance.setRank(jsonParser.getValueAsInt());
    }
    else if ("sorting".equals(fieldName)) {
      // Only an object becomes a map; JSON null or any other token sets sortingItems to null. A
      // repeated key keeps its last value, and an explicit null is stored as a null entry.
      if ((jsonParser.getCurrentToken() == JsonToken.START_OBJECT)) {
        Map<String, SortingItem> map = new HashMap<String, SortingItem>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          // Inside this loop the current token is a field name, so getText yields the map key.
          String mapKey = jsonParser.getText();
          SortingItem value = null;
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            value = null;
          } else {
            value = COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_GROUPS_SORTINGITEM__JSONOBJECTMAPPER.parse(jsonParser);
          }
          map.put(mapKey, value);
        }
        instance.setSortingItems(map);
      }
      else {
        instance.setSortingItems(null);
      }
    }
  }

  @Override
  public void serialize(Group object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // rank is a primitive, so it is always written, as 0 when never set.
    jsonGenerator.writeNumberField("rank", object.getRank());

    Map<String, SortingItem> sortingItems = object.getSortingItems();
    // A null map omits the sorting key, while an empty map writes "sorting":{}; parse turns these
    // back into null and an empty map respectively.
    if (sortingItems != null) {
      jsonGenerator.writeFieldName("sorting");
      jsonGenerator.writeStartObject();

      for (Map.Entry<String, SortingItem> entry : sortingItems.entrySet()) {
        jsonGenerator.writeFieldName((entry.getKey()).toString());

        // Null entries are written as JSON null, which parse reads back as null entries, so keys
        // with null values survive a round trip.
        if (entry.getValue() != null) {
          COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_GROUPS_SORTINGITEM__JSONOBJECTMAPPER.serialize(entry.getValue(), jsonGenerator, true);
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
