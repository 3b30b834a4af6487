/*
 * Lets LoganSquare fields of type DashboardBase be read by the mapper in the polymorphicparser
 * package. Parsing delegates to that mapper's static _parse method. Serialization writes nothing
 * for these fields.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardBase;
import com.ixvoza.vodafone360updates.communication.logan.polymorphicparser.dashboard.DashboardBase$$JsonObjectMapper;

import java.io.IOException;

public class DashboardBaseTypeConverter implements TypeConverter<DashboardBase> {

	@Override
	public DashboardBase parse(JsonParser jsonParser) throws IOException {
		// Whatever that mapper returns for the tokens at the current position, null included, is
		// returned as is.
		return DashboardBase$$JsonObjectMapper._parse(jsonParser);
	}

	@SuppressWarnings("EmptyMethod")
    @Override
	public void serialize(DashboardBase object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jsonGenerator) {
		// nothing here
	}
}
