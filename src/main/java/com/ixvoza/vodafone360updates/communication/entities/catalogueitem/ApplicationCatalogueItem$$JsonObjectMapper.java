/*
 * Converts ApplicationCatalogueItem objects to and from JSON with Jackson's streaming parser and
 * generator, following LoganSquare's JsonMapper contract. parse walks one JSON object token by
 * token and hands each field to parseField. parseField sets the matching property and passes any
 * name it does not know to the CatalogueItem mapper. serialize writes this class's fields and then
 * has the parent mapper add the inherited fields inside the same object. One shared date converter
 * handles releaseDate in both directions, and the JSON keys appVersion and appVersionCode map to
 * the version and versionCode properties.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.CustomDateTypeConverter;

import java.io.IOException;

public final class ApplicationCatalogueItem$$JsonObjectMapper extends JsonMapper<ApplicationCatalogueItem> {
  /**
   * Looked up once and shared: parseField passes unknown names to it, and serialize uses it to
   * write the inherited CatalogueItem fields.
   */
  private static final JsonMapper<CatalogueItem> parentObjectMapper = LoganSquare.mapperFor(CatalogueItem.class);
  /**
   * One converter instance serves both parse and serialize for releaseDate, so the date format is
   * the same when reading and writing.
   */
  protected static final CustomDateTypeConverter COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_TYPECONVERTER_CUSTOMDATETYPECONVERTER = new CustomDateTypeConverter();

  @Override
  public ApplicationCatalogueItem parse(JsonParser jsonParser) throws IOException {
    ApplicationCatalogueItem instance = new ApplicationCatalogueItem();
    // At the start of a fresh stream no token is current yet, so the parser advances once to reach
    // the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as a JSON null or an array, is skipped along with its
    // nested content, and null is returned instead of an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name, moves to its value and parses it. skipChildren then
    // discards any object or array value that parseField left unread, so the next nextToken lands
    // on the following field name. For scalar values skipChildren does nothing.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ApplicationCatalogueItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("allowLaunch".equals(fieldName)) {
      instance.setAllowLaunch(jsonParser.getValueAsBoolean());
    } else if ("applicationId".equals(fieldName)) {
      // getValueAsInt returns 0 for a value it cannot convert, so an explicit JSON null sets the
      // id to 0 and not to the -1 default; a missing key leaves the default in place.
      instance.setApplicationId(jsonParser.getValueAsInt());
    } else if ("description".equals(fieldName)) {
      // Passing null as the default makes a JSON null or a non-scalar value come back as null, not
      // as an empty string.
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("displayName".equals(fieldName)) {
      instance.setDisplayName(jsonParser.getValueAsString(null));
    } else if ("highlight".equals(fieldName)) {
      instance.setHighlight(jsonParser.getValueAsBoolean());
    } else if ("installPriority".equals(fieldName)) {
      instance.setInstallPriority(jsonParser.getValueAsString(null));
    } else if ("installType".equals(fieldName)) {
      instance.setInstallType(jsonParser.getValueAsString(null));
    } else if ("mandatoryUpdate".equals(fieldName)) {
      instance.setMandatoryUpdate(jsonParser.getValueAsBoolean());
    } else if ("packageName".equals(fieldName)) {
      instance.setPackageName(jsonParser.getValueAsString(null));
    } else if ("releaseDate".equals(fieldName)) {
      instance.setReleaseDate(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_TYPECONVERTER_CUSTOMDATETYPECONVERTER.parse(jsonParser));
    } else if ("shortDescription".equals(fieldName)) {
      instance.setShortDescription(jsonParser.getValueAsString(null));
    } else if ("showIf".equals(fieldName)) {
      instance.setShowIf(jsonParser.getValueAsString(null));
    } else if ("subtitle".equals(fieldName)) {
      instance.setSubtitle(jsonParser.getValueAsString(null));
    } else if ("updateDescription".equals(fieldName)) {
      instance.setUpdateDescription(jsonParser.getValueAsString(null));
    } else if ("appVersion".equals(fieldName)) {
      // The JSON key is appVersion, but the value is stored through setVersion.
      instance.setVersion(jsonParser.getValueAsString(null));
    } else if ("appVersionCode".equals(fieldName)) {
      instance.setVersionCode(jsonParser.getValueAsString(null));
    } else {
      // Names that the parent mapper does not handle either are ignored, and parse's skipChildren
      // steps over their nested values.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(ApplicationCatalogueItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // writeStartAndEnd is false when a caller has already opened the enclosing object, as this
    // method does itself when it calls the parent mapper.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Booleans and the int id are always written, even at their defaults, so an item without an id
    // is emitted as applicationId -1. String fields below are written only when non-null, so null
    // fields are left out rather than written as null.
    jsonGenerator.writeBooleanField("allowLaunch", object.isAllowLaunch());
    jsonGenerator.writeNumberField("applicationId", object.getApplicationId());
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    if (object.getDisplayName() != null) {
      jsonGenerator.writeStringField("displayName", object.getDisplayName());
    }
    jsonGenerator.writeBooleanField("highlight", object.isHighlight());
    if (object.getInstallPriority() != null) {
      jsonGenerator.writeStringField("installPriority", object.getInstallPriority());
    }
    if (object.getInstallType() != null) {
      jsonGenerator.writeStringField("installType", object.getInstallType());
    }
    jsonGenerator.writeBooleanField("mandatoryUpdate", object.isMandatoryUpdate());
    if (object.getPackageName() != null) {
      jsonGenerator.writeStringField("packageName", object.getPackageName());
    }
    COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_TYPECONVERTER_CUSTOMDATETYPECONVERTER.serialize(object.getReleaseDate(), "releaseDate", true, jsonGenerator);
    if (object.getShortDescription() != null) {
      jsonGenerator.writeStringField("shortDescription", object.getShortDescription());
    }
    if (object.getShowIf() != null) {
      jsonGenerator.writeStringField("showIf", object.getShowIf());
    }
    if (object.getSubtitle() != null) {
      jsonGenerator.writeStringField("subtitle", object.getSubtitle());
    }
    if (object.getUpdateDescription() != null) {
      jsonGenerator.writeStringField("updateDescription", object.getUpdateDescription());
    }
    if (object.getVersion() != null) {
      jsonGenerator.writeStringField("appVersion", object.getVersion());
    }
    if (object.getVersionCode() != null) {
      jsonGenerator.writeStringField("appVersionCode", object.getVersionCode());
    }
    // false tells the parent mapper not to open or close an object, so the inherited fields go
    // into the object already being written.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
