/*
 * LoganSquare mapper for UninstallPushCommand that adds no fields of its own: the AppPushCommand
 * mapper parses and writes every field. parse walks one JSON object and hands each field to
 * parseField. serialize has the parent write its fields without braces and adds the braces itself
 * only when writeStartAndEnd is true.
 */
package com.ixvoza.vodafone360updates.push;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UninstallPushCommand$$JsonObjectMapper extends JsonMapper<UninstallPushCommand> {
  private static final JsonMapper<AppPushCommand> parentObjectMapper = LoganSquare.mapperFor(AppPushCommand.class);

  @Override
  public UninstallPushCommand parse(JsonParser jsonParser) throws IOException {
    UninstallPushCommand instance = new UninstallPushCommand();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array or a bare value, is skipped whole and gives
    // null rather than an empty command.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array the parent left unread, so the next nextToken lands on
      // the following field name. After a scalar value this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UninstallPushCommand instance, String fieldName, JsonParser jsonParser) throws IOException {
    parentObjectMapper.parseField(instance, fieldName, jsonParser);
  }

  @Override
  public void serialize(UninstallPushCommand object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
