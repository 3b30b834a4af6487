/*
 * Converts SubCategoryStyle to and from JSON with Jackson's streaming parser and generator. parse
 * walks the object's fields and hands each one to parseField, which stores backgroundColor as raw
 * text and turns itemLayout into a CatalogueLayout through the shared converter; serialize writes
 * the same two fields back.
 */
package com.ixvoza.vodafone360updates.communication.entities.subcategory;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.ItemLayoutTypeConverter;

import java.io.IOException;

public final class SubCategoryStyle$$JsonObjectMapper extends JsonMapper<SubCategoryStyle> {

  /**
   * One converter instance is shared by parsing and serializing.
   */
  protected static final ItemLayoutTypeConverter itemLayoutTypeConverter = new ItemLayoutTypeConverter();

  @Override
  public SubCategoryStyle parse(JsonParser jsonParser) throws IOException {
    SubCategoryStyle instance = new SubCategoryStyle();
    // A parser that has not been advanced yet has no current token, so it is first moved onto one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, e.g. a JSON null for the style, is stepped over and gives
    // null rather than an empty style.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over any object or array value of an unknown field, so the next nextToken lands on a
      // field name or the closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SubCategoryStyle instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("backgroundColor".equals(fieldName)) {
      // The colour text is kept as given, null for a JSON null; it becomes an int only later, in
      // getBackgroundColor.
      instance.setBackgroundColorValue(jsonParser.getValueAsString(null));
    } else if ("itemLayout".equals(fieldName)) {
      instance.setItemLayout(itemLayoutTypeConverter.parse(jsonParser));
    }
  }

  @Override
  public void serialize(SubCategoryStyle object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields are written into an object the caller has already
    // opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getBackgroundColorValue() != null) {
      jsonGenerator.writeStringField("backgroundColor", object.getBackgroundColorValue());
    }

    // itemLayout goes to the converter whatever its value, while backgroundColor above is left out
    // when null.
    itemLayoutTypeConverter.serialize(object.getItemLayout(), "itemLayout", true, jsonGenerator);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
