/*
 * JSON mapper for GroupTags. Parse reads one object whose "device-properties", "set-tag" and
 * "not-installed" arrays are each read element by element with the matching tag mapper. Serialize
 * writes those three lists back as arrays, always in that order whatever the input order was. The
 * three element mappers are looked up once and kept in static fields. Field names other than these
 * three are ignored.
 */
package com.ixvoza.vodafone360updates.communication.entities.ua;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GroupTags$$JsonObjectMapper extends JsonMapper<GroupTags> {
  /**
   * Element mappers, one per tag list. Each parses or writes a single tag object and is shared by
   * every call.
   */
  private static final JsonMapper<EligibilityTag> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_ELIGIBILITYTAG__JSONOBJECTMAPPER = LoganSquare.mapperFor(EligibilityTag.class);
  private static final JsonMapper<DevicePropertiesTag> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_DEVICEPROPERTIESTAG__JSONOBJECTMAPPER = LoganSquare.mapperFor(DevicePropertiesTag.class);
  private static final JsonMapper<NotInstalledTag> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_NOTINSTALLEDTAG__JSONOBJECTMAPPER = LoganSquare.mapperFor(NotInstalledTag.class);

  @Override
  public GroupTags parse(JsonParser jsonParser) throws IOException {
    GroupTags instance = new GroupTags();
    // A fresh parser has no current token, so it is moved onto the first one before the object
    // check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, JSON null included, is skipped whole and yields null instead of a
    // GroupTags.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves onto the field's value. For the three list fields that is the START_ARRAY token
      // checked in parseField.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the contents of any unrecognised field, and anything left unread, so the loop lands
      // on the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GroupTags instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Only an array sets a list. Any other value, including JSON null or a single object, sets the
    // list to null. For example "device-properties": {...} gives null, not a one-element list.
    if ("device-properties".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<DevicePropertiesTag> collection = new ArrayList<DevicePropertiesTag>();
        // Each element parse starts at the current token. An element that is not an object, such
        // as null, becomes a null entry in the list.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_DEVICEPROPERTIESTAG__JSONOBJECTMAPPER.parse(jsonParser));
        }
        // If the same field appears twice, the later array replaces this list instead of adding to
        // it.
        instance.setDevicePropertiesTag(collection);
      } else {
        instance.setDevicePropertiesTag(null);
      }
    } else if ("set-tag".equals(fieldName)) {
      // Same array-or-null rule as above, using the EligibilityTag mapper for each element.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<EligibilityTag> collection = new ArrayList<EligibilityTag>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_ELIGIBILITYTAG__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setEligibilityTag(collection);
      } else {
        instance.setEligibilityTag(null);
      }
    } else if ("not-installed".equals(fieldName)) {
      // Same array-or-null rule, using the NotInstalledTag mapper for each element.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<NotInstalledTag> collection = new ArrayList<NotInstalledTag>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_NOTINSTALLEDTAG__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setNotInstalledTag(collection);
      } else {
        instance.setNotInstalledTag(null);
      }
    }
  }

  @Override
  public void serialize(GroupTags object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<DevicePropertiesTag> lslocaldevicePropertiesTag = object.getDevicePropertiesTag();
    // A null list is left out entirely, while an empty list is written as [], so parse reads them
    // back as null and empty respectively.
    if (lslocaldevicePropertiesTag != null) {
      jsonGenerator.writeFieldName("device-properties");
      jsonGenerator.writeStartArray();
      for (DevicePropertiesTag localdevicePropertiesTag : lslocaldevicePropertiesTag) {
        // Null entries are dropped. For example, a list holding a tag and a null writes an array
        // with one object.
        if (localdevicePropertiesTag != null) {
          // true makes each element write its own braces, since it sits inside an array.
          COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_DEVICEPROPERTIESTAG__JSONOBJECTMAPPER.serialize(localdevicePropertiesTag, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<EligibilityTag> lsteligibilityTag = object.getEligibilityTag();
    // Same omit-when-null rule for the eligibility list.
    if (lsteligibilityTag != null) {
      jsonGenerator.writeFieldName("set-tag");
      jsonGenerator.writeStartArray();
      for (EligibilityTag localeligibilityTag : lsteligibilityTag) {
        // Null eligibility entries are skipped the same way.
        if (localeligibilityTag != null) {
          COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_ELIGIBILITYTAG__JSONOBJECTMAPPER.serialize(localeligibilityTag, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<NotInstalledTag> lslocalnotInstalledTag = object.getNotInstalledTag();
    // Same omit-when-null rule for the not-installed list.
    if (lslocalnotInstalledTag != null) {
      jsonGenerator.writeFieldName("not-installed");
      jsonGenerator.writeStartArray();
      for (NotInstalledTag localnotInstalledTag : lslocalnotInstalledTag) {
        // Null not-installed entries are skipped the same way.
        if (localnotInstalledTag != null) {
          COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_NOTINSTALLEDTAG__JSONOBJECTMAPPER.serialize(localnotInstalledTag, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // Closes the object only when this call opened it.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
