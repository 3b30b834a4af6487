/*
 * LoganSquare JSON mapper for the app-level push command fields. It reads and writes anytime,
 * application and user-experience itself and passes every other field to the PushCommand mapper.
 * Through this chain, subclass mappers reach all fields with one call to parseField or serialize.
 */
package com.ixvoza.vodafone360updates.push;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class AppPushCommand$$JsonObjectMapper extends JsonMapper<AppPushCommand> {
  private static final JsonMapper<PushCommand> parentObjectMapper = LoganSquare.mapperFor(PushCommand.class);

  protected static final AppPushUserExperienceTypeConverter COM_VODAFONE_VODAFONE360UPDATES_PUSH_APPPUSHUSEREXPERIENCETYPECONVERTER = new AppPushUserExperienceTypeConverter();

  /**
   * Always returns null, because the mapped type is abstract. Concrete subclass mappers create the
   * instance and then call parseField here.
   */
  public AppPushCommand parse(JsonParser jsonParser) {
    return null;
  }

  public void parseField(AppPushCommand instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("anytime".equals(fieldName)) {
      instance.setAnytime((boolean) jsonParser.getValueAsBoolean());
    } else if ("application".equals(fieldName)) {
      // The JSON name application fills the packageName property.
      instance.setPackageName((String) jsonParser.getValueAsString(null));
    } else if ("user-experience".equals(fieldName)) {
      // The user-experience text passes through the shared converter, which turns it into a
      // PushUserAction via fromValue.
      instance.setUserExperience((PushUserAction) COM_VODAFONE_VODAFONE360UPDATES_PUSH_APPPUSHUSEREXPERIENCETYPECONVERTER.parse(jsonParser));
    } else {
      // Any other name goes to the parent mapper, which reads id and type and ignores the rest.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  public void serialize(AppPushCommand object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("anytime", object.isAnytime());
    if (object.getPackageName() != null) {
      jsonGenerator.writeStringField("application", object.getPackageName());
    }

    // The third argument true makes the converter write the field name along with the value.
    COM_VODAFONE_VODAFONE360UPDATES_PUSH_APPPUSHUSEREXPERIENCETYPECONVERTER.serialize(object.getUserExperience(), "user-experience", true, jsonGenerator);
    // Passing false stops the parent from opening a second object, so id and type land in this
    // same JSON object.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
