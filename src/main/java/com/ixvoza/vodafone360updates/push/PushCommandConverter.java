/*
 * Lets LoganSquare read and write PushCommandBase values as a custom type. Reading goes from parse
 * to parseCommand and then to the static _parse of the generated PushCommandBase mapper, so this
 * class holds no parsing logic of its own. Writing goes from serialize to serializeCommand, and
 * both public methods can also be called directly.
 */
package com.ixvoza.vodafone360updates.push;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class PushCommandConverter implements TypeConverter<PushCommandBase> {

  @Override
  public PushCommandBase parse(JsonParser jsonParser) throws IOException {
    return parseCommand(jsonParser);
  }

  public PushCommandBase parseCommand(JsonParser jp) throws IOException {
    return PushCommandBase$$JsonObjectMapper._parse(jp);
  }

  @Override
  public void serialize(PushCommandBase object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jsonGenerator) {
    serializeCommand(object, fieldName, writeFieldNameForObject, jsonGenerator);
  }

  /**
   * Nothing is written for the field, not even its name, whatever fieldName and
   * writeFieldNameForObject hold.
   */
  public void serializeCommand(PushCommandBase object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jsonGenerator) {
    // Serialization is a no-op.
  }

}
