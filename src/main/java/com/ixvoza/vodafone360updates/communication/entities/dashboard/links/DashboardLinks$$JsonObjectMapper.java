/*
 * Converts DashboardLinks to and from JSON, mapping relation-named keys onto nine Link fields.
 * parse checks that the input is an object, then loops over its fields and routes each one through
 * parseField. In parseField, call goes through CallLinkTypeConverter, icon and image go through
 * MandatoryLinkTypeConverter, and the other six fields go through the Link mapper. serialize
 * writes the fields in alphabetical order of property name and leaves out null plain links. The
 * three converters and the mapper are static and shared by every call.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard.links;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.CallLinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.MandatoryLinkTypeConverter;

import java.io.IOException;

public final class DashboardLinks$$JsonObjectMapper extends JsonMapper<DashboardLinks> {
  protected static final MandatoryLinkTypeConverter MANDATORY_LINK_TYPE_CONVERTER = new MandatoryLinkTypeConverter();
  protected static final CallLinkTypeConverter CALL_LINK_TYPE_CONVERTER = new CallLinkTypeConverter();
  private static final JsonMapper<Link> LINK_MAPPER = LoganSquare.mapperFor(Link.class);

  @Override
  public DashboardLinks parse(JsonParser jsonParser) throws IOException {
    DashboardLinks instance = new DashboardLinks();
    // With no current token, the parser is still before the input, so it is advanced once.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or any non-object value is skipped together with its children and gives null, so
    // callers must handle a missing links block.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token, and the value token is reached only after the second
    // nextToken call.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Keeps the loop aligned by skipping any nested value left unread, which is how unknown keys
      // holding objects or arrays are discarded.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DashboardLinks instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("http://a42.ixvoza.com/rels/a42/cta/app/store".equals(fieldName)) {
      instance.setAppStore(LINK_MAPPER.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/cta/call".equals(fieldName)) {
      instance.setCall(CALL_LINK_TYPE_CONVERTER.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/start-one/cta/campaign".equals(fieldName)) {
      instance.setCampaignXml(LINK_MAPPER.parse(jsonParser));
    } else if ("icon".equals(fieldName)) {
      instance.setIcon(MANDATORY_LINK_TYPE_CONVERTER.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/image".equals(fieldName)) {
      instance.setImage(MANDATORY_LINK_TYPE_CONVERTER.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/cta/app/launch".equals(fieldName)) {
      instance.setLaunch(LINK_MAPPER.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/cta/sms".equals(fieldName)) {
      instance.setSms(LINK_MAPPER.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/video".equals(fieldName)) {
      instance.setVideo(LINK_MAPPER.parse(jsonParser));
    } else if ("http://a42.ixvoza.com/rels/a42/cta/web".equals(fieldName)) {
      instance.setWeb(LINK_MAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(DashboardLinks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, only the fields are written, for a caller that opened the enclosing object
    // itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getAppStore() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/cta/app/store");
      LINK_MAPPER.serialize(object.getAppStore(), jsonGenerator, true);
    }
    // Converter-backed fields are passed on with their key even when null, so the converter
    // decides what a null call, icon or image writes. The plain links around them are simply
    // omitted when null. For example, an object holding only icon and web sends the icon through
    // the converter, skips appStore, campaignXml and the rest, and ends with the web key and its
    // nested Link object.
    CALL_LINK_TYPE_CONVERTER.serialize(object.getCall(), "http://a42.ixvoza.com/rels/a42/cta/call", true, jsonGenerator);

    if (object.getCampaignXml() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/start-one/cta/campaign");
      LINK_MAPPER.serialize(object.getCampaignXml(), jsonGenerator, true);
    }

    MANDATORY_LINK_TYPE_CONVERTER.serialize(object.getIcon(), "icon", true, jsonGenerator);

    MANDATORY_LINK_TYPE_CONVERTER.serialize(object.getImage(), "http://a42.ixvoza.com/rels/a42/image", true, jsonGenerator);

    if (object.getLaunch() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/cta/app/launch");
      LINK_MAPPER.serialize(object.getLaunch(), jsonGenerator, true);
    }

    if (object.getSms() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/cta/sms");
      LINK_MAPPER.serialize(object.getSms(), jsonGenerator, true);
    }

    if (object.getVideo() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/video");
      LINK_MAPPER.serialize(object.getVideo(), jsonGenerator, true);
    }

    if (object.getWeb() != null) {
      jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/a42/cta/web");
      LINK_MAPPER.serialize(object.getWeb(), jsonGenerator, true);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
