/*
 * Converts Introduction objects to and from JSON with Jackson's streaming API. parse walks one
 * object and passes each value to parseField, which sets footnote itself and hands items and links
 * to mappers for their own types. serialize writes footnote, items and links in that order and
 * omits null ones.
 */
package com.ixvoza.vodafone360updates.communication.entities.introduction;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Introduction$$JsonObjectMapper extends JsonMapper<Introduction> {
    private static final JsonMapper<IntroductionLinks> INTRODUCTION_LINKS_MAPPER = LoganSquare.mapperFor(IntroductionLinks.class);
    private static final JsonMapper<IntroductionItem> INTRODUCTION_ITEM_MAPPER = LoganSquare.mapperFor(IntroductionItem.class);

    @Override
    public Introduction parse(JsonParser jsonParser) throws IOException {
        Introduction object = new Introduction();
        // A fresh parser has not read a token yet, so one is pulled to reach the opening brace.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any non-object value, JSON null included, gives null rather than an empty Introduction.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(object, fieldName, jsonParser);
            // Skips the nested content of unrecognised fields so the loop resumes at the next
            // field name.
            jsonParser.skipChildren();
        }
        return object;
    }

    @Override
    public void parseField(Introduction object, String fieldName, JsonParser jsonParser) throws IOException {
        // Other field names match no branch and are ignored.
        if ("footnote".equals(fieldName)) {
            object.setFootnote(jsonParser.getValueAsString(null));
        } else if ("items".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<IntroductionItem> list = new ArrayList<IntroductionItem>();
                // Whatever the item mapper returns for an element, null included, is appended as
                // is.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    IntroductionItem item = INTRODUCTION_ITEM_MAPPER.parse(jsonParser);
                    list.add(item);
                }
                object.setItems(list);
            } else {
                object.setItems(null);
            }
        } else if ("links".equals(fieldName)) {
            object.setLinks(INTRODUCTION_LINKS_MAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(Introduction object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // False when an enclosing mapper has already opened the object, so only the fields are
        // written.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        if (object.getFootnote() != null) {
            jsonGenerator.writeStringField("footnote", object.getFootnote());
        }
        List<IntroductionItem> items = object.getItems();
        if (items != null) {
            jsonGenerator.writeFieldName("items");
            jsonGenerator.writeStartArray();
            for (IntroductionItem item : items) {
                // Null entries are dropped, so [a, null, b] is written as a two-element array.
                if (item != null) {
                    INTRODUCTION_ITEM_MAPPER.serialize(item, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }


        if (object.getLinks() != null) {
            jsonGenerator.writeFieldName("links");
            INTRODUCTION_LINKS_MAPPER.serialize(object.getLinks(), jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
