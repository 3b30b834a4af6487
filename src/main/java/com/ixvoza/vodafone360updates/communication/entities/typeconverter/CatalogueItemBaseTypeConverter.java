/*
 * Lets LoganSquare fields of type CatalogueItemBase be read by the mapper in the polymorphicparser
 * package instead of a default one. Parsing hands the parser straight to that mapper.
 * Serialization writes nothing, so these values are only ever read from JSON.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.logan.polymorphicparser.catalogueitem.CatalogueItemBase$$JsonObjectMapper;

import java.io.IOException;

public class CatalogueItemBaseTypeConverter implements TypeConverter<CatalogueItemBase> {

	@Override
	public CatalogueItemBase parse(JsonParser jsonParser) throws IOException {
		// The result, including any null, comes unchanged from that mapper's static _parse method,
		// which starts reading at the parser's current position.
		return CatalogueItemBase$$JsonObjectMapper._parse(jsonParser);
	}

	@SuppressWarnings("EmptyMethod")
    @Override
	public void serialize(CatalogueItemBase object, String fieldName,
			boolean writeFieldNameForObject, JsonGenerator jsonGenerator) {
		// nothing todo here.
	}

}
