/*
 * LoganSquare mapper for catalogue items whose concrete class depends on the JSON "type" field. It
 * reads that field through PolymorphicTypeParser, maps the value to a subclass, and lets that
 * subclass's LoganSquare mapper parse the object. Non-object input, a missing type or an unknown
 * type all give null.
 */
package com.ixvoza.vodafone360updates.communication.logan.polymorphicparser.catalogueitem;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CampaignCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.InvalidCatalogItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ServiceCatalogueItem;
import com.ixvoza.vodafone360updates.communication.logan.polymorphicparser.PolymorphicTypeParser;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;

/**
 * Parse catalog items, depending on the type parsed
 */
public class CatalogueItemBase$$JsonObjectMapper extends JsonMapper<CatalogueItemBase> {
  public static CatalogueItemBase _parse(JsonParser jsonParser) throws IOException {
    CatalogueItemBase object = null;
    // At the start of a stream no token has been read yet, so the parser is advanced to the first
    // one.
    if(jsonParser.getCurrentToken() == null){
      jsonParser.nextToken();
    }
    // Anything other than an object, such as an array, is skipped whole so the stream stays
    // aligned, and null is returned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
    } else {
      // The subclass mapper is then fed the temporary parser this helper provides, not jsonParser.
      PolymorphicTypeParser parser = PolymorphicTypeParser.create(jsonParser, "type", 1);
      String subClassTypeId = parser.getSubClassTypeId();

      Class<? extends CatalogueItemBase> parsedClass =null;
      if (subClassTypeId == null) {
        Logger.log("Unknown catalog-item type: " + subClassTypeId);
      } else {
        // Example: {"type":"app", ...} selects ApplicationCatalogueItem, and a value such as
        // "video" is logged and gives null.
        switch (subClassTypeId){
          case "service":
            parsedClass = ServiceCatalogueItem.class;
            break;
          case "app":
            parsedClass = ApplicationCatalogueItem.class;
            break;
          case "invalid":
            parsedClass = InvalidCatalogItem.class;
            break;
          case "campaign":
            parsedClass = CampaignCatalogueItem.class;
            break;
          default:
            Logger.log("Unknown catalog-item type: " + subClassTypeId);
        }
      }

      // parsedClass stays null for a missing or unknown type, so nothing is parsed and null is
      // returned.
      if (parsedClass!=null){
        JsonMapper parserMapper = LoganSquare.mapperFor(parsedClass);
        object = (CatalogueItemBase) parserMapper.parse(parser.getTemporaryParser());
      }
    }
    return object;
  }

  @Override public CatalogueItemBase parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override public void serialize(CatalogueItemBase object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) {

  }

  @Override public void parseField(CatalogueItemBase CatalogueItemBase, String fieldName, JsonParser jsonParser) {

  }
}
