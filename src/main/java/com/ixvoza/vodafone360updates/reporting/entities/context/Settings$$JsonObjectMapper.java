/*
 * Converts a Settings to and from a flat JSON object of five string values. The notification flags
 * use snake_case keys, and the auto-update value travels under the key "installation". parse walks
 * the keys through parseField, and serialize writes the non-null values in a fixed order.
 */
package com.ixvoza.vodafone360updates.reporting.entities.context;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Settings$$JsonObjectMapper extends JsonMapper<Settings> {
    @Override
    public Settings parse(JsonParser jsonParser) throws IOException {
        Settings instance = new Settings();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A null or scalar given where the settings object should be gives null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass reads a key, moves to its value and dispatches it. Unknown object or array
        // values are then skipped whole.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Settings instance, String fieldName, JsonParser jsonParser) throws IOException {
        // The "installation" key is read into autoUpdate, and serialize writes autoUpdate back
        // under the same key, so a round trip keeps the value.
        if ("installation".equals(fieldName)) {
            // A JSON null or a non-scalar value leaves the field null.
            instance.setAutoUpdate(jsonParser.getValueAsString(null));
        } else if ("notification_app".equals(fieldName)) {
            instance.setNotificationApp(jsonParser.getValueAsString(null));
        } else if ("notification_campaign".equals(fieldName)) {
            instance.setNotificationCampaign(jsonParser.getValueAsString(null));
        } else if ("notification_push".equals(fieldName)) {
            instance.setNotificationPush(jsonParser.getValueAsString(null));
        } else if ("notification_system".equals(fieldName)) {
            instance.setNotificationSystem(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(Settings object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Fields that are null are not written, so a partly filled Settings gives a partial
        // object.
        if (object.getAutoUpdate() != null) {
            jsonGenerator.writeStringField("installation", object.getAutoUpdate());
        }
        if (object.getNotificationApp() != null) {
            jsonGenerator.writeStringField("notification_app", object.getNotificationApp());
        }
        if (object.getNotificationCampaign() != null) {
            jsonGenerator.writeStringField("notification_campaign", object.getNotificationCampaign());
        }
        if (object.getNotificationPush() != null) {
            jsonGenerator.writeStringField("notification_push", object.getNotificationPush());
        }
        if (object.getNotificationSystem() != null) {
            jsonGenerator.writeStringField("notification_system", object.getNotificationSystem());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
