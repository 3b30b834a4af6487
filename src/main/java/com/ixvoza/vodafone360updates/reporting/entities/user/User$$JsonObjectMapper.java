/*
 * Reads and writes User objects, whose two fields are nested objects. Both directions delegate to
 * the Identifier and Channel mappers, held in static fields obtained once from LoganSquare. parse
 * walks the keys of the outer object, and serialize writes each non-null nested object under its
 * key with its own braces.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class User$$JsonObjectMapper extends JsonMapper<User> {
    private static final JsonMapper<Identifier> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_IDENTIFIER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Identifier.class);
    private static final JsonMapper<Channel> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CHANNEL__JSONOBJECTMAPPER = LoganSquare.mapperFor(Channel.class);

    @Override
    public User parse(JsonParser jsonParser) throws IOException {
        User user = new User();
        // A fresh parser is advanced to its first token; if that token is not an object, the value
        // is skipped and null is returned.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // parseField leaves the parser at the end of a nested object it parsed, or on an unhandled
        // value; skipChildren then passes over unknown objects or arrays so that nextToken reaches
        // the next key.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String s = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(user, s, jsonParser);
            jsonParser.skipChildren();
        }
        return user;
    }

    @Override
    public void parseField(User user, String fieldName, JsonParser jsonParser) throws IOException {
        // A nested value that is not an object, such as null, sets the field to null.
        if ("channel".equals(fieldName)) {
            user.setChannel(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CHANNEL__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("identifier".equals(fieldName)) {
            user.setIdentifier(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_IDENTIFIER__JSONOBJECTMAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(User object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        if (object.getChannel() != null) {
            jsonGenerator.writeFieldName("channel");
            // Passing true makes the Channel mapper open and close its own object after the field
            // name.
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CHANNEL__JSONOBJECTMAPPER.serialize(object.getChannel(), jsonGenerator, true);
        }

        if (object.getIdentifier() != null) {
            jsonGenerator.writeFieldName("identifier");
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_IDENTIFIER__JSONOBJECTMAPPER.serialize(object.getIdentifier(), jsonGenerator, true);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
