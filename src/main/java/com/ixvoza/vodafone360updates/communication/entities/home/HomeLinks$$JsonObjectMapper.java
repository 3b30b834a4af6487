/*
 * Reads and writes the JSON object of home links with Jackson's streaming parser and generator,
 * for the LoganSquare library. parse walks the object key by key and hands each value to
 * parseField, which matches the key exactly and stores the decoded link through a HomeLinks
 * setter. serialize writes each non-null link under the same key. Both directions share two static
 * helpers: a LoganSquare mapper for ordinary links, and OptionalLinkTypeConverter, which handles
 * only the image key.
 */
package com.ixvoza.vodafone360updates.communication.entities.home;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.OptionalLinkTypeConverter;

import java.io.IOException;

/**
 * Holds no per-call state, so one instance can serve any number of parses and writes.
 */
public final class HomeLinks$$JsonObjectMapper extends JsonMapper<HomeLinks> {
  /**
   * Shared by parseField and serialize for the image key only; every other link goes through
   * linkMapper.
   */
  protected static final OptionalLinkTypeConverter optionalLinkTypeConverter = new OptionalLinkTypeConverter();
/**
 * Looked up once when the class loads and reused for the fourteen other link keys.
 */
private static final JsonMapper<Link> linkMapper = LoganSquare.mapperFor(Link.class);

  /**
   * Returns null rather than an empty HomeLinks when the input is not an object, so callers must
   * check for null.
   */
  @Override
  public HomeLinks parse(JsonParser jsonParser) throws IOException {
    HomeLinks instance = new HomeLinks();
    // A fresh parser has no current token yet, so step onto the first one; a parser already on the
    // value is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // For any non-object value, skipChildren consumes a whole array (for [1,2] the parser ends on
    // its END_ARRAY), or does nothing for a scalar, before null is returned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token. Nested values are fully consumed inside the loop, so
    // the END_OBJECT that stops it belongs to this object.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key onto its value, which is where parseField and the link mapper expect to
      // start.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a link is parsed the parser sits on that link's END_OBJECT, so this does nothing.
      // For an unknown key whose value is an object or array, it skips the whole value so the next
      // token is the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Keys are compared exactly and case-sensitively, and a null name matches nothing. Unknown keys
   * are ignored. A repeated key overwrites the earlier value, so the last one wins. A value that
   * is not an object yields null from linkMapper.parse, which clears the field.
   */
  @Override
  public void parseField(HomeLinks instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("http://a42.ixvoza.com/rels/start-one/authorize".equals(fieldName)) {
      instance.setAuthorize(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/authorize-with-login".equals(fieldName)) {
      instance.setAuthorizeWithLogin(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/authorize-with-token".equals(fieldName)) {
      instance.setAuthorizeWithToken(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/check-authorization".equals(fieldName)) {
      instance.setCheckAuthorization(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/client/translations".equals(fieldName)) {
      instance.setClientTranslations(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/categories/content-carousel".equals(fieldName)) {
      instance.setContentCarousel(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/group-tags".equals(fieldName)) {
      instance.setGroupTags(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/image".equals(fieldName)) {
      // Unlike the other keys, the image value is decoded by the type converter rather than by
      // linkMapper.
      instance.setImage(optionalLinkTypeConverter.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/introduction".equals(fieldName)) {
      instance.setIntroduction(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/pollux/home".equals(fieldName)) {
      instance.setPollux(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/client/settings".equals(fieldName)) {
      instance.setRemoteSettings(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/sc2/root-category".equals(fieldName)) {
      instance.setRootCategory(linkMapper.parse(jsonParser));
    } else if ("self".equals(fieldName)) {
      instance.setSelf(linkMapper.parse(jsonParser));
    } else if ("terms-of-service".equals(fieldName)) {
      instance.setTermsAndConditions(linkMapper.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/update-app".equals(fieldName)) {
      instance.setUpdateApp(linkMapper.parse(jsonParser));
    }
  }

  /**
   * With writeStartAndEnd false only the key/value pairs are written, so a caller can place them
   * inside an object it has already opened. Keys come out in this fixed order, not the order they
   * were read in, and null links are left out entirely.
   */
  @Override
  public void serialize(HomeLinks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAuthorize() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/authorize");
      // Passing true makes each nested link write its own braces, as a complete object value.
      linkMapper.serialize(object.getAuthorize(), jsonGenerator, true);
    }

    if (object.getAuthorizeWithLogin() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/authorize-with-login");
      linkMapper.serialize(object.getAuthorizeWithLogin(), jsonGenerator, true);
    }

    if (object.getAuthorizeWithToken() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/authorize-with-token");
      linkMapper.serialize(object.getAuthorizeWithToken(), jsonGenerator, true);
    }

    if (object.getCheckAuthorization() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/check-authorization");
      linkMapper.serialize(object.getCheckAuthorization(), jsonGenerator, true);
    }

    if (object.getClientTranslations() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/client/translations");
      linkMapper.serialize(object.getClientTranslations(), jsonGenerator, true);
    }

    if (object.getContentCarousel() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/categories/content-carousel");
      linkMapper.serialize(object.getContentCarousel(), jsonGenerator, true);
    }

    if (object.getGroupTags() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/group-tags");
      linkMapper.serialize(object.getGroupTags(), jsonGenerator, true);
    }

    // The image is passed to the converter with its key and no null check here, so the converter
    // decides whether, and in what form, anything is written.
    optionalLinkTypeConverter.serialize(object.getImage(), "http://a42.ixvoza.com/rels/a42/image", true, jsonGenerator);

    if (object.getIntroduction() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/introduction");
      linkMapper.serialize(object.getIntroduction(), jsonGenerator, true);
    }

    if (object.getPollux() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/pollux/home");
      linkMapper.serialize(object.getPollux(), jsonGenerator, true);
    }

    if (object.getRemoteSettings() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/client/settings");
      linkMapper.serialize(object.getRemoteSettings(), jsonGenerator, true);
    }

    if (object.getRootCategory() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/sc2/root-category");
      linkMapper.serialize(object.getRootCategory(), jsonGenerator, true);
    }

    if (object.getSelf() != null) {
      jsonGenerator.writeFieldName("self");
      linkMapper.serialize(object.getSelf(), jsonGenerator, true);
    }

    if (object.getTermsAndConditions() != null) {
      jsonGenerator.writeFieldName("terms-of-service");
      linkMapper.serialize(object.getTermsAndConditions(), jsonGenerator, true);
    }

    if (object.getUpdateApp() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/update-app");
      linkMapper.serialize(object.getUpdateApp(), jsonGenerator, true);
    }

    // Closes the object opened above; both checks use the same flag so the braces stay balanced.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
