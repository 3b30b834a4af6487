/*
 * JSON mapper for the base command fields id and type. parse returns null because the type is
 * abstract, so subclass mappers call parseField and serialize directly.
 */
package com.ixvoza.vodafone360updates.push;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class PushCommand$$JsonObjectMapper extends JsonMapper<PushCommand> {

  public PushCommand parse(JsonParser jsonParser) {
    return null;
  }

  public void parseField(PushCommand instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // The JSON name id fills commandId. Any other name is ignored here, which ends the field
      // chain.
      instance.setCommandId((String) jsonParser.getValueAsString(null));
    } else if ("type".equals(fieldName)) {
      instance.setType((String) jsonParser.getValueAsString(null));
    }
  }

  public void serialize(PushCommand object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out entirely rather than written as JSON null.
    if (object.getCommandId() != null) {
      jsonGenerator.writeStringField("id", object.getCommandId());
    }

    if (object.getType() != null) {
      jsonGenerator.writeStringField("type", object.getType());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
