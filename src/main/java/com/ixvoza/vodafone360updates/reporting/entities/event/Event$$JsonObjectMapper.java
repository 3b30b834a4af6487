/*
 * Converts Event objects to and from JSON with Jackson's streaming parser and generator, under the
 * LoganSquare JsonMapper contract. parse produces no object, so reading relies on parseField
 * filling an Event that already exists, one field per call, with the parser already on that
 * field's value. The key "value" is shared: a scalar goes to value and an array of objects goes to
 * values. serialize writes only non-null fields and hands the nested source to the Source mapper
 * kept in a static field, so one generator carries both objects.
 */
package com.ixvoza.vodafone360updates.reporting.entities.event;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Event$$JsonObjectMapper extends JsonMapper<Event> {
    /**
     * Looked up once when the class loads, then shared by parseField and serialize for the nested
     * "source" object.
     */
    private static final JsonMapper<Source> COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_EVENT_SOURCE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Source.class);

    // Event is abstract, so it cannot be instantiated here
    @Override
    public Event parse(JsonParser jsonParser) {
        return null;
    }

    @Override
    public void parseField(Event object, String fieldName, JsonParser jsonParser) throws IOException {
        if ("actor".equals(fieldName)) {
            object.setActor(jsonParser.getValueAsString(null));
        } else if ("source".equals(fieldName)) {
            // The Source mapper consumes the whole nested object and yields null if the value is
            // not an object, such as a JSON string.
            object.setSource(COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_EVENT_SOURCE__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("time".equals(fieldName)) {
            object.setTime(jsonParser.getValueAsString(null));
        } else if ("type".equals(fieldName)) {
            object.setType(jsonParser.getValueAsString(null));
        } else if ("value".equals(fieldName) && jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
            object.setValue(jsonParser.getValueAsString(null));
        } else if ("value".equals(fieldName)) {
            // Only arrays reach this branch; other tokens are read as a plain value above.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<HashMap<String, String>> collection = new ArrayList<HashMap<String, String>>();
                // Each array element becomes one list entry, and an element that is not an object
                // adds null, so [{"a":"1"},5] yields [{a=1}, null].
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    java.util.HashMap<java.lang.String, java.lang.String> item = null;

                    if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                        item = new HashMap<String, String>();
                        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                            String key = jsonParser.getText();

                            // Moves from the field name to its value; scalars other than strings
                            // are kept as text, so true becomes "true".
                            jsonParser.nextToken();
                            if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                                item.put(key, null);
                            } else {
                                item.put(key, jsonParser.getValueAsString(null));
                            }
                        }
                    }

                    collection.add(item);
                }
                object.setValues(collection);
            } else {
                object.setValues((List<HashMap<String, String>>) null);
            }
        }
    }

    @Override
    public void serialize(Event object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null fields are left out rather than written as JSON null.
        if (object.getActor() != null) {
            jsonGenerator.writeStringField("actor", object.getActor());
        }

        if (object.getSource() != null) {
            jsonGenerator.writeFieldName("source");
            COM_VODAFONE_VODAFONE360UPDATES_REPORTING_ENTITIES_EVENT_SOURCE__JSONOBJECTMAPPER.serialize(object.getSource(), jsonGenerator, true);
        }

        if (object.getTime() != null) {
            jsonGenerator.writeStringField("time", object.getTime());
        }

        if (object.getType() != null) {
            jsonGenerator.writeStringField("type", object.getType());
        }

        if (object.getValue() != null) {
            jsonGenerator.writeStringField("value", object.getValue());
        }

        // The list is written under the same "value" key that parseField routes arrays to, and
        // null list elements are passed over.
        List<HashMap<String, String>> lslist = object.getValues();
        if (lslist != null) {
            jsonGenerator.writeFieldName("value");
            jsonGenerator.writeStartArray();
            for (HashMap<String, String> lstemp: lslist) {
                if (lstemp != null) {
                    if ( lstemp != null) {
                        jsonGenerator.writeStartObject();

                        for (Map.Entry<String, String> entry : lstemp.entrySet()) {
                            jsonGenerator.writeFieldName(entry.getKey().toString());

                            // A null map value is written as JSON null.
                            if (entry.getValue() != null) {
                                jsonGenerator.writeString(entry.getValue());
                            } else {
                                jsonGenerator.writeNull();
                            }
                        }

                        jsonGenerator.writeEndObject();
                    }
                }
            }
            jsonGenerator.writeEndArray();
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
