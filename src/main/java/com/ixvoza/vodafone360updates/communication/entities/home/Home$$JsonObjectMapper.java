/*
 * Reads and writes Home objects as JSON for LoganSquare using Jackson's streaming parser and
 * generator. parse checks that the input is an object, then steps through its fields and passes
 * each value to parseField. parseField matches the key against six names, mostly relation URIs,
 * and hands the value to the nested type's mapper. serialize writes the same six keys, each only
 * when its property is non-null, through the same nested mappers. The modified flag of Home is
 * never read or written here, so it does not survive a round trip.
 */
package com.ixvoza.vodafone360updates.communication.entities.home;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.ClientTranslations;
import com.ixvoza.vodafone360updates.communication.entities.RemoteSettings;
import com.ixvoza.vodafone360updates.communication.entities.category.Category;
import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;

import java.io.IOException;

public final class Home$$JsonObjectMapper extends JsonMapper<Home> {
  /**
   * Each nested mapper is looked up once at class initialisation and reused by every parse and
   * serialize call.
   */
  private static final JsonMapper<RemoteSettings> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_REMOTESETTINGS__JSONOBJECTMAPPER = LoganSquare.mapperFor(RemoteSettings.class);
  private static final JsonMapper<Introduction> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_INTRODUCTION_INTRODUCTION__JSONOBJECTMAPPER = LoganSquare.mapperFor(Introduction.class);
  private static final JsonMapper<GroupTags> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_GROUPTAGS__JSONOBJECTMAPPER = LoganSquare.mapperFor(GroupTags.class);
  private static final JsonMapper<Category> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CATEGORY_CATEGORY__JSONOBJECTMAPPER = LoganSquare.mapperFor(Category.class);
  private static final JsonMapper<ClientTranslations> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CLIENTTRANSLATIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(ClientTranslations.class);
  private static final JsonMapper<HomeLinks> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_HOME_HOMELINKS__JSONOBJECTMAPPER = LoganSquare.mapperFor(HomeLinks.class);

  @Override
  public Home parse(JsonParser jsonParser) throws IOException {
    Home instance = new Home();
    // An unadvanced parser has no current token yet, so it is stepped onto the first one before
    // the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object input, JSON null included, is skipped whole and gives null instead of an
    // empty Home.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Advances from the key to its value so the nested mapper starts on the value's first token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // A nested mapper returns on the value's last token, where this does nothing; for an
      // unmatched key holding an object or array it skips the whole value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Home instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys are compared exactly and case-sensitively, and an unmatched key leaves the instance
    // untouched. A JSON null or any non-object value makes the nested mapper return null, so the
    // property becomes null. A repeated key overwrites the earlier value.
    if ("http://a42.ixvoza.com/rels/a42/client/translations".equals(fieldName)) {
      instance.setClientTranslations(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CLIENTTRANSLATIONS__JSONOBJECTMAPPER.parse(jsonParser));
    }
    else if ("http://a42.ixvoza.com/rels/start-one/group-tags".equals(fieldName)) {
      instance.setGroupTags(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_GROUPTAGS__JSONOBJECTMAPPER.parse(jsonParser));
    }
    else if ("http://a42.ixvoza.com/rels/start-one/introduction".equals(fieldName)) {
      instance.setIntroduction(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_INTRODUCTION_INTRODUCTION__JSONOBJECTMAPPER.parse(jsonParser));
    }
    else if ("links".equals(fieldName)) {
      instance.setLinks(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_HOME_HOMELINKS__JSONOBJECTMAPPER.parse(jsonParser));
    }
    else if ("http://a42.ixvoza.com/rels/a42/client/settings".equals(fieldName)) {
      instance.setRemoteSettings(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_REMOTESETTINGS__JSONOBJECTMAPPER.parse(jsonParser));
    }
    else if ("http://a42.ixvoza.com/rels/sc2/root-category".equals(fieldName)) {
      instance.setRootCategory(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CATEGORY_CATEGORY__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(Home object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Null properties are left out rather than written as JSON null; parse leaves absent keys
    // null, so they read back the same.
    if (object.getClientTranslations() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/client/translations");
      // Passing true makes the nested mapper emit its own braces after the field name.
      COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CLIENTTRANSLATIONS__JSONOBJECTMAPPER.serialize(object.getClientTranslations(), jsonGenerator, true);
    }

    if (object.getGroupTags() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/group-tags");
      COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_GROUPTAGS__JSONOBJECTMAPPER.serialize(object.getGroupTags(), jsonGenerator, true);
    }

    if (object.getIntroduction() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/introduction");
      COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_INTRODUCTION_INTRODUCTION__JSONOBJECTMAPPER.serialize(object.getIntroduction(), jsonGenerator, true);
    }

    if (object.getLinks() != null) {
      jsonGenerator.writeFieldName("links");
      COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_HOME_HOMELINKS__JSONOBJECTMAPPER.serialize(object.getLinks(), jsonGenerator, true);
    }

    if (object.getRemoteSettings() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/client/settings");
      COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_REMOTESETTINGS__JSONOBJECTMAPPER.serialize(object.getRemoteSettings(), jsonGenerator, true);
    }

    if (object.getRootCategory() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/sc2/root-category");
      COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CATEGORY_CATEGORY__JSONOBJECTMAPPER.serialize(object.getRootCategory(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
