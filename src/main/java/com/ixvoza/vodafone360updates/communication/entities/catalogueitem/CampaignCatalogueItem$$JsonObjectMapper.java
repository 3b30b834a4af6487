/*
 * Reads and writes CampaignCatalogueItem objects as JSON through LoganSquare's mapper API over
 * Jackson's streaming parser and generator. parse walks the object's fields and hands each to
 * parseField. parseField handles the campaign keys itself and passes every other key to the
 * CatalogueItem mapper, so one object carries both sets of fields. serialize writes the campaign
 * keys first, then lets the parent mapper add its fields inside the same braces. Dates go through
 * one shared CustomDateTypeConverter, and image entries go through the CampaignImage mapper.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.images.CampaignImage;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.CustomDateTypeConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CampaignCatalogueItem$$JsonObjectMapper extends JsonMapper<CampaignCatalogueItem> {
  /**
   * Both parseField and serialize fall back on this mapper for the inherited fields, which keeps
   * the parent's key handling in one place.
   */
  private static final JsonMapper<CatalogueItem> parentObjectMapper = LoganSquare.mapperFor(CatalogueItem.class);
  protected static final CustomDateTypeConverter customDateTypeConverter = new CustomDateTypeConverter();
  private static final JsonMapper<CampaignImage> campaignImageMapper = LoganSquare.mapperFor(CampaignImage.class);

  @Override
  public CampaignCatalogueItem parse(JsonParser jsonParser) throws IOException {
    CampaignCatalogueItem instance = new CampaignCatalogueItem();
    // A parser that has not been advanced yet has no current token, so it is moved once to reach
    // the opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as a JSON null, is skipped as a whole and yields null
    // instead of an empty item.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, which is where parseField expects the parser to
      // be.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If a value is an object or array that parseField did not consume, skipChildren jumps past
      // it so the loop resumes at the next field name; otherwise it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CampaignCatalogueItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("images".equals(fieldName)) {
      // Any non-array value for "images", including null, clears the list instead of leaving an
      // earlier value.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CampaignImage> collection = new ArrayList<CampaignImage>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CampaignImage item = campaignImageMapper.parse(jsonParser);
          collection.add(item);
        }
        instance.setImages(collection);
      } else {
        instance.setImages( null);
      }
    } else if ("renotify".equals(fieldName)) {
      // Jackson turns values it cannot read as a boolean into false.
      instance.setRenotify(jsonParser.getValueAsBoolean());
    } else if ("urgent".equals(fieldName)) {
      instance.setUrgent(jsonParser.getValueAsBoolean());
    } else if ("validFrom".equals(fieldName)) {
      instance.setValidFrom(customDateTypeConverter.parse(jsonParser));
    } else if ("validTill".equals(fieldName)) {
      instance.setValidTill(customDateTypeConverter.parse(jsonParser));
    } else {
      // Every key not matched above goes to the parent mapper, which fills the inherited fields.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(CampaignCatalogueItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) { jsonGenerator.writeStartObject(); }
    // When the image list is null, the key is left out entirely; null entries inside the list are
    // skipped, so a list [a, null, b] writes two objects.
    List<CampaignImage> lslocalImages = object.getImages();
    if (lslocalImages != null) {
      jsonGenerator.writeFieldName("images");
      jsonGenerator.writeStartArray();
      for (CampaignImage lslocalImagesElement : lslocalImages) {
        if (lslocalImagesElement != null) {
          campaignImageMapper.serialize(lslocalImagesElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // Both flags are always written, even when false.
    jsonGenerator.writeBooleanField("renotify", object.isRenotify());
    jsonGenerator.writeBooleanField("urgent", object.isUrgent());
    customDateTypeConverter.serialize(object.getValidFrom(), "validFrom", true, jsonGenerator);
    customDateTypeConverter.serialize(object.getValidTill(), "validTill", true, jsonGenerator);
    // Passing false stops the parent from opening a second object, so its fields join this one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
