/*
 * Reads and writes CatalogItemLinks as JSON. The keys are link relation names: short ones such as
 * "self" and "icon", and longer URI-style ones. parse loops over the object's fields, and
 * parseField dispatches on the exact key, either to a dedicated type converter or to the shared
 * Link mapper. serialize writes the same keys in a fixed order. The converters are static
 * instances shared by every call, one for each kind of conversion.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.ApkLinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.DynamicLinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.LinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.ListLinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.OptionalLinkTypeConverter;

import java.io.IOException;

public final class CatalogItemLinks$$JsonObjectMapper extends JsonMapper<CatalogItemLinks> {
  protected static final ListLinkTypeConverter listLinkTypeConverter = new ListLinkTypeConverter();
  protected static final DynamicLinkTypeConverter dynamicLinkTypeConverter = new DynamicLinkTypeConverter();
  protected static final OptionalLinkTypeConverter optionalLinkTypeConverter = new OptionalLinkTypeConverter();
  protected static final LinkTypeConverter linkTypeConverter = new LinkTypeConverter();
  protected static final ApkLinkTypeConverter apkLinkTypeConverter = new ApkLinkTypeConverter();
  /**
   * Reads and writes the links that have no converter of their own: group tags, more, self and
   * terms of service.
   */
  private static final JsonMapper<Link> linkMapper = LoganSquare.mapperFor(Link.class);

  @Override
  public CatalogItemLinks parse(JsonParser jsonParser) throws IOException {
    CatalogItemLinks instance = new CatalogItemLinks();
    // An unstarted parser is advanced once so that the first token can be checked as an opening
    // brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, such as a JSON null for the links, is skipped and gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the key onto its value before dispatching.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // This skips any object or array value left unread, for example under an unknown key, so the
      // loop continues at the next key. After a nested object has been read to its end, it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CatalogItemLinks instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys are matched as exact, case-sensitive strings. A key that matches no branch is ignored,
    // because this mapper has no fallback.
    if ("http://a42.ixvoza.com/rels/a42/app/bin/apk".equals(fieldName)) {
      instance.setApk(apkLinkTypeConverter.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/images/banner".equals(fieldName)) {
      instance.setBanner(linkTypeConverter.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/images/carousel".equals(fieldName)) {
      instance.setCarousel(listLinkTypeConverter.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/dynamic-catalog-item".equals(fieldName)) {
      instance.setDynamic(dynamicLinkTypeConverter.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/group-tags".equals(fieldName)) {
      instance.setGroupTags(linkMapper.parse(jsonParser));
    } else if ("icon".equals(fieldName)) {
      // The icon goes through the optional-link converter rather than the plain Link mapper used
      // for self.
      instance.setIcon(optionalLinkTypeConverter.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/more".equals(fieldName)) {
      instance.setMore(linkMapper.parse(jsonParser));
    } else if ("self".equals(fieldName)) {
      instance.setSelf(linkMapper.parse(jsonParser));
    } else if ("terms-of-service".equals(fieldName)) {
      instance.setTermsAndConditions(linkMapper.parse(jsonParser));
    }
  }

  @Override
  public void serialize(CatalogItemLinks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) { jsonGenerator.writeStartObject(); }
    // Converter-backed links are passed straight to their converter along with the key. Whether a
    // null link is written is up to each converter.
    apkLinkTypeConverter.serialize(object.getApk(), "http://a42.ixvoza.com/rels/a42/app/bin/apk", true, jsonGenerator);
    linkTypeConverter.serialize(object.getBanner(), "http://a42.ixvoza.com/rels/a42/images/banner", true, jsonGenerator);
    listLinkTypeConverter.serialize(object.getCarousel(), "http://a42.ixvoza.com/rels/a42/images/carousel", true, jsonGenerator);
    dynamicLinkTypeConverter.serialize(object.getDynamic(), "http://a42.ixvoza.com/rels/start-one/dynamic-catalog-item", true, jsonGenerator);
    // Links handled by the Link mapper are written only when non-null. The key is written here,
    // and then the mapper writes the nested object with its own braces.
    if (object.getGroupTags() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/group-tags");
      linkMapper.serialize(object.getGroupTags(), jsonGenerator, true);
    }

    // The icon is written between group tags and more; the order follows these calls, not the
    // field order in the class.
    optionalLinkTypeConverter.serialize(object.getIcon(), "icon", true, jsonGenerator);
    if (object.getMore() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/more");
      linkMapper.serialize(object.getMore(), jsonGenerator, true);
    }

    if (object.getSelf() != null) {
      jsonGenerator.writeFieldName("self");
      linkMapper.serialize(object.getSelf(), jsonGenerator, true);
    }

    if (object.getTermsAndConditions() != null) {
      jsonGenerator.writeFieldName("terms-of-service");
      linkMapper.serialize(object.getTermsAndConditions(), jsonGenerator, true);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
