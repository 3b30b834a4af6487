/*
 * LoganSquare mapper for dashboards whose concrete class is chosen from the JSON "layout" field.
 * It reads that field with PolymorphicTypeParser, asks DashboardFactory for the matching class and
 * parses with that class's mapper. Non-object input, or a layout the factory does not map to a
 * class, gives null.
 */
package com.ixvoza.vodafone360updates.communication.logan.polymorphicparser.dashboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardBase;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardFactory;
import com.ixvoza.vodafone360updates.communication.logan.polymorphicparser.PolymorphicTypeParser;

import java.io.IOException;

/**
 * Parse dashboards, depending on the layout parsed
 */
public class DashboardBase$$JsonObjectMapper extends JsonMapper<DashboardBase> {
  public static DashboardBase _parse(JsonParser jsonParser) throws IOException {
    DashboardBase object = null;
    if(jsonParser.getCurrentToken() == null){
      jsonParser.nextToken();
    }
    // Non-object values are skipped whole so the caller's stream position stays consistent.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
    } else {
      PolymorphicTypeParser parser = PolymorphicTypeParser.create(jsonParser, "layout", 2);

      // DashboardFactory alone decides which layout values are known. A null class means the
      // object is dropped without logging here.
      Class<? extends DashboardBase> parsedClass =DashboardFactory.getDashboardClass(parser.getSubClassTypeId());
      if (parsedClass!=null){
        JsonMapper parserMapper = LoganSquare.mapperFor(parsedClass);
        object = (DashboardBase) parserMapper.parse(parser.getTemporaryParser());
      }
    }
    return object;
  }

  @Override public DashboardBase parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override public void serialize(DashboardBase object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) {

  }

  @Override public void parseField(DashboardBase DashboardBase, String fieldName, JsonParser jsonParser) {

  }
}
