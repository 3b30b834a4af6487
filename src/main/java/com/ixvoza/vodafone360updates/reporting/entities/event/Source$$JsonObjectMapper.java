/*
 * Reads and writes Source objects as flat JSON objects of string fields. parse walks the object
 * key by key, hands each value to parseField and then skips any nested structure, so the loop
 * resumes at the next key. serialize writes the non-null fields in a fixed order.
 */
package com.ixvoza.vodafone360updates.reporting.entities.event;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Source$$JsonObjectMapper extends JsonMapper<Source> {
    @Override
    public Source parse(JsonParser jsonParser) throws IOException {
        Source source = new Source();
        // A fresh parser has no current token yet, so it is advanced once; a parser already on the
        // value, as when called from the Event mapper, is left in place.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as null or a string, is skipped and returned as null
        // rather than as an empty Source.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String s = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(source, s, jsonParser);
            jsonParser.skipChildren();
        }
        return source;
    }

    @Override
    public void parseField(com.ixvoza.vodafone360updates.reporting.entities.event.Source source, String fieldName, JsonParser jsonParser) throws IOException {
        // Keys not listed here are ignored; "command_id" maps to commandId.
        if ("application".equals(fieldName)) {
            source.setApplication(jsonParser.getValueAsString(null));
        } else if ("command_id".equals(fieldName)) {
            source.setCommandId(jsonParser.getValueAsString(null));
        } else if ("id".equals(fieldName)) {
            source.setId(jsonParser.getValueAsString(null));
        } else if ("label".equals(fieldName)) {
            source.setLabel(jsonParser.getValueAsString(null));
        } else if ("type".equals(fieldName)) {
            source.setType(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(Source object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null fields are left out instead of being written as JSON null.
        if (object.getApplication() != null) {
            jsonGenerator.writeStringField("application", object.getApplication());
        }

        if (object.getCommandId() != null) {
            jsonGenerator.writeStringField("command_id", object.getCommandId());
        }

        if (object.getId() != null) {
            jsonGenerator.writeStringField("id", object.getId());
        }

        if (object.getLabel() != null) {
            jsonGenerator.writeStringField("label", object.getLabel());
        }

        if (object.getType() != null) {
            jsonGenerator.writeStringField("type", object.getType());
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

}
