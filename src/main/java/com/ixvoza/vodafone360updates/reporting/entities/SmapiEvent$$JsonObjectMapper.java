/*
 * Converts a SmapiEvent to and from JSON with the Jackson streaming parser and generator. Each of
 * its four parts (context, conversation, event, user) is handed to the LoganSquare mapper for that
 * part's type, so nested objects are read and written recursively. parse walks the object's keys
 * and passes each one to parseField. serialize writes only the parts that are set, in a fixed
 * order.
 */
package com.ixvoza.vodafone360updates.reporting.entities;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.reporting.entities.context.EventContext;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.user.User;
import com.ixvoza.vodafone360updates.reporting.entities.user.conversation.Conversation;

import java.io.IOException;

public final class SmapiEvent$$JsonObjectMapper extends JsonMapper<SmapiEvent> {
    /**
     * The four child mappers are looked up once, when this class loads, and reused by every parse
     * and serialize call.
     */
    private static final JsonMapper<User> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_USER__JSONOBJECTMAPPER = LoganSquare.mapperFor(User.class);
    private static final JsonMapper<EventContext> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_EVENTCONTEXT__JSONOBJECTMAPPER = LoganSquare.mapperFor(EventContext.class);
    private static final JsonMapper<Conversation> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CONVERSATION_CONVERSATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(Conversation.class);
    private static final JsonMapper<com.ixvoza.vodafone360updates.reporting.entities.event.Event> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_EVENT_EVENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.ixvoza.vodafone360updates.reporting.entities.event.Event.class);
    
    @Override
    public SmapiEvent parse(JsonParser jsonParser) throws IOException {
        // The instance is created before the token check, so it is thrown away when the input
        // turns out not to be an object.
        SmapiEvent instance = new SmapiEvent();
        // A parser that has not been advanced yet has no current token, so this moves it onto the
        // opening brace. A parser already placed on the value by a parent mapper keeps its
        // position.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value that is not an object, such as a JSON null for this field, is skipped and
        // gives null rather than an empty SmapiEvent.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass lands on a field name, steps onto its value and dispatches it. The loop stops
        // at this object's own closing brace.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // A nested object that has been parsed leaves the parser on its closing brace, so this
            // call does nothing. For an unknown key whose value is an object or array, it skips
            // the whole value so the next token is a field name again.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(SmapiEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Unknown keys fall through every branch and are ignored. If a key appears twice, the
        // later value replaces the earlier one.
        if ("context".equals(fieldName)) {
            instance.setContext(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_EVENTCONTEXT__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("conversation".equals(fieldName)) {
            instance.setConversation(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CONVERSATION_CONVERSATION__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("event".equals(fieldName)) {
            instance.setEvent(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_EVENT_EVENT__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("user".equals(fieldName)) {
            instance.setUser(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_USER__JSONOBJECTMAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(SmapiEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With false, only the fields are written, so a caller can add them to an object it has
        // already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null parts are left out entirely, and parsing the output leaves them null again.
        if (object.getContext() != null) {
            jsonGenerator.writeFieldName("context");
            // Passing true makes each nested part appear as its own complete object under its key.
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_CONTEXT_EVENTCONTEXT__JSONOBJECTMAPPER.serialize(object.getContext(), jsonGenerator, true);
        }
        if (object.getConversation() != null) {
            jsonGenerator.writeFieldName("conversation");
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_CONVERSATION_CONVERSATION__JSONOBJECTMAPPER.serialize(object.getConversation(), jsonGenerator, true);
        }
        if (object.getEvent() != null) {
            jsonGenerator.writeFieldName("event");
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_EVENT_EVENT__JSONOBJECTMAPPER.serialize(object.getEvent(), jsonGenerator, true);
        }
        if (object.getUser() != null) {
            jsonGenerator.writeFieldName("user");
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_USER_USER__JSONOBJECTMAPPER.serialize(object.getUser(), jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
