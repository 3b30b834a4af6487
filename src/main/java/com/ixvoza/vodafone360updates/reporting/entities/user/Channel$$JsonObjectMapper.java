/*
 * Reads and writes Channel objects as flat JSON with snake_case keys. parse steps through the
 * object key by key, lets parseField convert each value and skips any nested structure that is
 * left over. serialize omits null strings but always writes tc_accepted, because it is a primitive
 * int.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Channel$$JsonObjectMapper extends JsonMapper<Channel> {
    @Override
    public Channel parse(JsonParser jsonParser) throws IOException {
        Channel channel = new Channel();
        // Advances a fresh parser onto its first token; a parser already on the value is left
        // there.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value, such as null, yields null instead of a Channel.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // After parseField, skipChildren passes over any object or array value, so nextToken lands
        // on the next key.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String s = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(channel, s, jsonParser);
            jsonParser.skipChildren();
        }
        return channel;
    }

    @Override
    public void parseField(Channel channel, String fieldName, JsonParser jsonParser) throws IOException {
        // Unrecognised keys fall through every branch and are ignored.
        if ("gms_version".equals(fieldName)) {
            channel.setGmsVersion(jsonParser.getValueAsString(null));
        } else if ("notification_id".equals(fieldName)) {
            channel.setNotificationId(jsonParser.getValueAsString(null));
        } else if ("os_setup".equals(fieldName)) {
            channel.setOsSetup(jsonParser.getValueAsString(null));
        } else if ("tc_accepted".equals(fieldName)) {
            // Read as an int: 1 stays 1, true becomes 1, and text that is not a number gives 0.
            channel.setTcAccepted(jsonParser.getValueAsInt());
        } else if ("type".equals(fieldName)) {
            channel.setType(jsonParser.getValueAsString(null));
        } else if ("ua_push_regtoken".equals(fieldName)) {
            channel.setUaPushRegtoken(jsonParser.getValueAsString(null));
        } else if ("ua_version".equals(fieldName)) {
            channel.setUaVersion(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(Channel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null strings are omitted rather than written as JSON null.
        if (object.getGmsVersion() != null) {
            jsonGenerator.writeStringField("gms_version", object.getGmsVersion());
        }

        if (object.getNotificationId() != null) {
            jsonGenerator.writeStringField("notification_id", object.getNotificationId());
        }

        if (object.getOsSetup() != null) {
            jsonGenerator.writeStringField("os_setup", object.getOsSetup());
        }

        // Written even when 0, as "tc_accepted":0, since an int has no null state.
        jsonGenerator.writeNumberField("tc_accepted", object.getTcAccepted());

        if (object.getType() != null) {
            jsonGenerator.writeStringField("type", object.getType());
        }

        if (object.getUaPushRegtoken() != null) {
            jsonGenerator.writeStringField("ua_push_regtoken", object.getUaPushRegtoken());
        }

        if (object.getUaVersion() != null) {
            jsonGenerator.writeStringField("ua_version", object.getUaVersion());
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
