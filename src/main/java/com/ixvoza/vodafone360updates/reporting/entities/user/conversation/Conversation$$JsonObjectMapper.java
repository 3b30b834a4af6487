/*
 * Reads and writes a Conversation as a JSON object with keys id, label and start, following
 * LoganSquare's JsonMapper contract over Jackson's streaming parser and generator. parse walks the
 * fields and passes each name to parseField, which sets the matching property and ignores unknown
 * keys; the label goes through the shared type converter both ways.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user.conversation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Conversation$$JsonObjectMapper extends JsonMapper<Conversation> {
  protected static final ConversationLabelTypeConverter COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CONVERSATION_CONVERSATIONLABELTYPECONVERTER = new ConversationLabelTypeConverter();

  public Conversation parse(JsonParser jsonParser) throws IOException {
    Conversation instance = new Conversation();
    // A fresh parser has no current token yet, so it is advanced once before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested array or object value so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(Conversation instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setConversationId(jsonParser.getValueAsString(null));
    }
    else if ("label".equals(fieldName)) {
      instance.setLabel(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CONVERSATION_CONVERSATIONLABELTYPECONVERTER.parse(jsonParser));
    }
    else if ("start".equals(fieldName)) {
      instance.setStartTime(jsonParser.getValueAsLong());
    }
  }

  public void serialize(Conversation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // id is omitted when null, while start is always written, as 0 if never set.
    if (object.getConversationId() != null) {
      jsonGenerator.writeStringField("id", object.getConversationId());
    }

    COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CONVERSATION_CONVERSATIONLABELTYPECONVERTER.serialize(object.getLabel(), "label", true, jsonGenerator);
    jsonGenerator.writeNumberField("start", object.getStartTime());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
