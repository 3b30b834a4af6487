/*
 * Reads and writes Identifier objects as flat JSON objects of four string fields. parse advances a
 * fresh parser, returns null for a non-object value, and loops over the keys, giving each one to
 * parseField and skipping any nested structure. serialize writes the non-null fields in a fixed
 * order.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Identifier$$JsonObjectMapper extends JsonMapper<Identifier> {
    @Override
    public Identifier parse(JsonParser jsonParser) throws IOException {
        Identifier identifier = new Identifier();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass reads a key, moves to its value and lets parseField set it; skipChildren then
        // steps over an object or array value so that the next key is read correctly.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String s = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(identifier, s, jsonParser);
            jsonParser.skipChildren();
        }
        return identifier;
    }

    @Override
    public void parseField(Identifier identifier, String fieldName, JsonParser jsonParser) throws IOException {
        // Unknown keys are ignored; values go through getValueAsString, so a number is kept as its
        // text and JSON null as null.
        if ("android_id".equals(fieldName)) {
            identifier.setAndroidId(jsonParser.getValueAsString(null));
        } else if ("imei".equals(fieldName)) {
            identifier.setImei(jsonParser.getValueAsString(null));
        } else if ("imsi".equals(fieldName)) {
            identifier.setImsi(jsonParser.getValueAsString(null));
        } else if ("tac".equals(fieldName)) {
            identifier.setTac(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(Identifier object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null identifiers are left out of the output.
        if (object.getAndroidId() != null) {
            jsonGenerator.writeStringField("android_id", object.getAndroidId());
        }

        if (object.getImei() != null) {
            jsonGenerator.writeStringField("imei", object.getImei());
        }

        if (object.getImsi() != null) {
            jsonGenerator.writeStringField("imsi", object.getImsi());
        }

        if (object.getTac() != null) {
            jsonGenerator.writeStringField("tac", object.getTac());
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
