package com.ixvoza.vodafone360updates.communication.logan.polymorphicparser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Finds the field that names the subclass of a polymorphic object before the object is parsed.
 * The object the parser stands on is read whole into a buffer and searched for the type field down
 * to the given depth (1 = the object's own fields); the temporary parser then replays the object
 * from its start for the subclass mapper.
 */
public class PolymorphicTypeParser {

  /**
   * A configured JsonFactory can be shared across threads, so one serves every call.
   */
  private static final JsonFactory JSON_FACTORY = new JsonFactory();

  private final String buffer;

  private final String subClassTypeId;

  private PolymorphicTypeParser(String buffer, String subClassTypeId) {
    this.buffer = buffer;
    this.subClassTypeId = subClassTypeId;
  }

  /**
   * Reads the object the parser stands on (its START_OBJECT) to its end, leaving the parser on the
   * object's END_OBJECT as a mapper's parse does.
   */
  public static PolymorphicTypeParser create(JsonParser jsonParser, String typeFieldName, int maxDepth) throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JSON_FACTORY.createGenerator(writer);
    // This copies from the current token through its matching end and leaves the parser on that
    // end token. The parser must stand on START_OBJECT, or only a single value is copied.
    generator.copyCurrentStructure(jsonParser);
    // Closing flushes the generator into the writer before the buffer is read.
    generator.close();
    String buffer = writer.toString();
    return new PolymorphicTypeParser(buffer, findTypeId(buffer, typeFieldName, maxDepth));
  }

  private static String findTypeId(String buffer, String typeFieldName, int maxDepth) throws IOException {
    JsonParser parser = JSON_FACTORY.createParser(buffer);
    try {
      // depth counts the open containers. After the outer START_OBJECT it is 1, so in
      // {"a":{"type":"x"}} the nested "type" is at depth 2 and is found only when maxDepth >= 2.
      int depth = 0;
      JsonToken token;
      while ((token = parser.nextToken()) != null) {
        switch (JsonTokenSwitchMap.tokenOrdinals[token.ordinal()]) {
          case 2: // START_OBJECT
          case 3: // START_ARRAY
            depth++;
            break;
          case 4: // END_OBJECT
          case 5: // END_ARRAY
            depth--;
            break;
          case 6: // FIELD_NAME
            // The first match in document order within the depth wins, even when it sits in a
            // nested object.
            if (depth <= maxDepth && typeFieldName.equals(parser.getCurrentName())) {
              JsonToken value = parser.nextToken();
              // A null or container value does not count, and the search goes on.
              if (value != null && value.isScalarValue() && value != JsonToken.VALUE_NULL) {
                // Numbers and booleans come back as their text: 3 gives "3".
                return parser.getText();
              }
              // nextToken has already consumed this container's start, so the switch never sees it
              // and depth is raised here.
              if (value == JsonToken.START_OBJECT || value == JsonToken.START_ARRAY) {
                depth++;
              }
            }
            break;
          default:
            break;
        }
      }
    } finally {
      parser.close();
    }
    return null;
  }

  /**
   * The value of the type field, or null when the object has none within the depth.
   */
  public String getSubClassTypeId() {
    return subClassTypeId;
  }

  /**
   * A new parser over the buffered object, before its START_OBJECT.
   */
  public JsonParser getTemporaryParser() throws IOException {
    // Each call returns a new parser. The caller must call nextToken to reach START_OBJECT, and
    // must close it.
    return JSON_FACTORY.createParser(buffer);
  }
}
