/*
 * Reads and writes the JSON fields of Link with a streaming parser: five strings, the rank and the
 * size. The client-side fields (id, etag, expiration, type, mandatory flag, filename) are neither
 * read nor written.
 */
package com.ixvoza.vodafone360updates.communication.entities;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Link$$JsonObjectMapper extends JsonMapper<Link> {

  @Override
  public Link parse(JsonParser jsonParser) throws IOException {
    Link instance = new Link();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Clears any nested value of a field that parseField ignores, so unknown fields do not throw
      // off the walk over the object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Link instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("authentication".equals(fieldName)) {
      instance.setAuthentication(jsonParser.getValueAsString(null));
    } else if ("content-type".equals(fieldName)) {
      instance.setContentType(jsonParser.getValueAsString(null));
    } else if ("hash".equals(fieldName)) {
      instance.setHash(jsonParser.getValueAsString(null));
    } else if ("href".equals(fieldName)) {
      instance.setHref(jsonParser.getValueAsString(null));
    } else if ("method".equals(fieldName)) {
      instance.setMethod(jsonParser.getValueAsString(null));
    } else if ("rank".equals(fieldName)) {
      // Non-numeric values give 0, while numeric strings are converted, e.g. "3" gives rank 3.
      instance.setRank(jsonParser.getValueAsInt());
    } else if ("size".equals(fieldName)) {
      instance.setSize(jsonParser.getValueAsLong());
    }
  }

  @Override
  public void serialize(Link object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // String fields are left out when null.
    if (object.getAuthentication() != null) {
      jsonGenerator.writeStringField("authentication", object.getAuthentication());
    }

    if (object.getContentType() != null) {
      jsonGenerator.writeStringField("content-type", object.getContentType());
    }

    if (object.getHash() != null) {
      jsonGenerator.writeStringField("hash", object.getHash());
    }

    if (object.getHref() != null) {
      jsonGenerator.writeStringField("href", object.getHref());
    }

    if (object.getMethod() != null) {
      jsonGenerator.writeStringField("method", object.getMethod());
    }

    // rank and size are always written, so an unset value goes out as 0.
    jsonGenerator.writeNumberField("rank", object.getRank());

    jsonGenerator.writeNumberField("size", object.getSize());

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
