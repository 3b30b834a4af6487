/*
 * JSON mapper that builds a ResetHttpPinsPushCommand. parse creates the instance and walks each
 * field of the object. parseField and serialize go straight to the PushCommand mapper, since this
 * command adds no JSON fields of its own.
 */
package com.ixvoza.vodafone360updates.push;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ResetHttpPinsPushCommand$$JsonObjectMapper extends JsonMapper<ResetHttpPinsPushCommand> {
  private static final JsonMapper<PushCommand> parentObjectMapper = LoganSquare.mapperFor(PushCommand.class);

  public ResetHttpPinsPushCommand parse(JsonParser jsonParser) throws IOException {
    ResetHttpPinsPushCommand instance = new ResetHttpPinsPushCommand();
    // Advances once when the parser has not started yet, so both new and already positioned
    // parsers work.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped whole and returns null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value left unread, so the next nextToken lands on a field name or the
      // closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(ResetHttpPinsPushCommand instance, String fieldName, JsonParser jsonParser) throws IOException {
    parentObjectMapper.parseField(instance, fieldName, jsonParser);
  }

  public void serialize(ResetHttpPinsPushCommand object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Passing false lets the parent write id and type inside the object opened here.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
