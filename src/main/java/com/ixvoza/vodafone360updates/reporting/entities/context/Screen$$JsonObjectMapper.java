/*
 * Converts a Screen to and from a flat JSON object with three string keys, "id", "mode" and
 * "state". parse checks for an opening brace, then feeds each key to parseField. serialize writes
 * the non-null strings in the order id, mode, state.
 */
package com.ixvoza.vodafone360updates.reporting.entities.context;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Screen$$JsonObjectMapper extends JsonMapper<Screen> {
    @Override
    public Screen parse(JsonParser jsonParser) throws IOException {
        Screen instance = new Screen();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, for example a JSON null, yields null instead of an empty
        // Screen.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Values of unknown keys that are objects or arrays are skipped whole, so the loop
            // stays aligned on field names.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Screen instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("id".equals(fieldName)) {
            // getValueAsString with a null default gives the text of a string value, and null for
            // a JSON null, an object or an array.
            instance.setId(jsonParser.getValueAsString(null));
        } else if ("mode".equals(fieldName)) {
            instance.setMode(jsonParser.getValueAsString(null));
        } else if ("state".equals(fieldName)) {
            instance.setState(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(Screen object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null strings are left out, so a Screen built with the no-argument constructor and never
        // filled writes as {}.
        if (object.getId() != null) {
            jsonGenerator.writeStringField("id", object.getId());
        }
        if (object.getMode() != null) {
            jsonGenerator.writeStringField("mode", object.getMode());
        }
        if (object.getState() != null) {
            jsonGenerator.writeStringField("state", object.getState());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
