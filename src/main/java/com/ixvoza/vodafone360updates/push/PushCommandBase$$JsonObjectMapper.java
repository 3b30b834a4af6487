/*
 * Parses a push command whose concrete class is chosen by its type field. _parse reads the type
 * through PolymorphicTypeParser and looks up the matching class in PushCommandTypeRegistry. It
 * then parses with that class's LoganSquare mapper. parseField and serialize are empty, so this
 * mapper only reads.
 */
package com.ixvoza.vodafone360updates.push;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.logan.polymorphicparser.PolymorphicTypeParser;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;

public class PushCommandBase$$JsonObjectMapper extends JsonMapper<PushCommandBase> {
  public PushCommandBase parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public void parseField(PushCommandBase instance, String fieldName, JsonParser jsonParser) {
  }

  public void serialize(PushCommandBase object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
  }

  public static PushCommandBase _parse(JsonParser jsonParser) throws IOException {
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }

    // The temporary parser from this object, not the original, is what the chosen subclass mapper
    // reads from below.
    PolymorphicTypeParser typeParser = PolymorphicTypeParser.create(jsonParser, "type", 1);
    String subClassTypeId = typeParser.getSubClassTypeId();
    PushCommandTypeRegistry registry = new PushCommandTypeRegistry();
    Class<?> clazz;

    if (subClassTypeId != null) {
      clazz = registry.classForType(subClassTypeId);
    } else {
      Logger.log("Push command type is null");
      // A missing type gives null and a log entry rather than an exception.
      return null;
    }

    // A type the registry does not know also gives null.
    return clazz != null ? (PushCommandBase) LoganSquare.mapperFor(clazz).parse(typeParser.getTemporaryParser()) : null;
  }
}
