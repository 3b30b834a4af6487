/*
 * Maps IntroductionItemLinks to and from JSON, reading the icon and image links through
 * MandatoryLinkTypeConverter. parse walks one object field by field, parseField recognises only
 * those two names, and serialize hands both links to the converter with their JSON names.
 */
package com.ixvoza.vodafone360updates.communication.entities.introduction;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.MandatoryLinkTypeConverter;

import java.io.IOException;

public final class IntroductionItemLinks$$JsonObjectMapper extends JsonMapper<IntroductionItemLinks> {
    /**
     * A single converter instance shared by parse and serialize.
     */
    protected static final MandatoryLinkTypeConverter MANDATORY_LINK_TYPE_CONVERTER = new MandatoryLinkTypeConverter();


    @Override
    public IntroductionItemLinks parse(JsonParser jsonParser) throws IOException {
        IntroductionItemLinks object = new IntroductionItemLinks();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as null, is skipped and gives null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(object, fieldName, jsonParser);
            // Skips the nested content of fields that were not read, so the next token is a field
            // name or the closing brace.
            jsonParser.skipChildren();
        }
        return object;
    }

    @Override
    public void parseField(IntroductionItemLinks object, String fieldName, JsonParser jsonParser) throws IOException {
        if ("icon".equals(fieldName)) {
            object.setIcon(MANDATORY_LINK_TYPE_CONVERTER.parse(jsonParser));
        } else if ("http://a42.ixvoza.com/rels/a42/image".equals(fieldName)) {
            object.setImage(MANDATORY_LINK_TYPE_CONVERTER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(IntroductionItemLinks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Both links are passed even when null; how a null link is written is left to the
        // converter.
        MANDATORY_LINK_TYPE_CONVERTER.serialize(object.getIcon(), "icon", true, jsonGenerator);
        MANDATORY_LINK_TYPE_CONVERTER.serialize(object.getImage(), "http://a42.ixvoza.com/rels/a42/image", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
