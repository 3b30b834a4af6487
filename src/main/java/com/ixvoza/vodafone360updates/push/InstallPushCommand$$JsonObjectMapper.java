/*
 * JSON mapper that builds an InstallPushCommand. parse creates the instance and walks each field
 * of the object. Field reading and writing pass to the AppPushCommand mapper, which in turn defers
 * to the PushCommand mapper.
 */
package com.ixvoza.vodafone360updates.push;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class InstallPushCommand$$JsonObjectMapper extends JsonMapper<InstallPushCommand> {
  private static final JsonMapper<AppPushCommand> parentObjectMapper = LoganSquare.mapperFor(AppPushCommand.class);

  public InstallPushCommand parse(JsonParser jsonParser) throws IOException {
    InstallPushCommand instance = new InstallPushCommand();
    // A parser that has not started has no current token, so it is advanced once. A parser handed
    // over mid-stream already sits on the object start.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and gives
    // null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value before parseField reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Passes over any nested object or array left unread, so the loop resumes at the next field
      // name. On a scalar value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(InstallPushCommand instance, String fieldName, JsonParser jsonParser) throws IOException {
    parentObjectMapper.parseField(instance, fieldName, jsonParser);
  }

  public void serialize(InstallPushCommand object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
