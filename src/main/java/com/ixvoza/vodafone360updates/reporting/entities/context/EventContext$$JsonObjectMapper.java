/*
 * Converts an EventContext to and from JSON, delegating its "screen" and "settings" objects to the
 * Screen and Settings mappers. parse advances through the keys and hands each one to parseField.
 * serialize writes only the parts that are not null, screen first.
 */
package com.ixvoza.vodafone360updates.reporting.entities.context;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class EventContext$$JsonObjectMapper extends JsonMapper<EventContext> {
    /**
     * Both child mappers are fetched once, at class load, and shared by every call.
     */
    private static final JsonMapper<Settings> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_SETTINGS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Settings.class);
    private static final JsonMapper<Screen> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_SCREEN__JSONOBJECTMAPPER = LoganSquare.mapperFor(Screen.class);
    
    @Override
    public EventContext parse(JsonParser jsonParser) throws IOException {
        EventContext instance = new EventContext();
        // This advances only a fresh parser. When a parent mapper calls in, the parser already
        // sits on this value's first token.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A JSON null or a scalar in place of the context object is consumed and gives null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Reads field name, value, dispatch, in that order, until this object's own closing brace.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // This skips the value of any unknown key that is an object or array. After a known
            // nested object it does nothing, because the parser already sits on that object's
            // closing brace.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(EventContext instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Only these two keys are recognised, and all others are silently dropped.
        if ("screen".equals(fieldName)) {
            instance.setScreen(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_SCREEN__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("settings".equals(fieldName)) {
            instance.setSettings(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_SETTINGS__JSONOBJECTMAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(EventContext object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // A null part is omitted rather than written as JSON null.
        if (object.getScreen() != null) {
            jsonGenerator.writeFieldName("screen");
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_SCREEN__JSONOBJECTMAPPER.serialize(object.getScreen(), jsonGenerator, true);
        }
        if (object.getSettings() != null) {
            jsonGenerator.writeFieldName("settings");
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_SETTINGS__JSONOBJECTMAPPER.serialize(object.getSettings(), jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
