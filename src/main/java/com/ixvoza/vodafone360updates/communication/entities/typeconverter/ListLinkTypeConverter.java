/*
 * Reads a Link list field that may arrive either as a JSON array or as a single object. A
 * one-element list is written back as a single object. Parse tries LoganSquare's list parse first
 * and falls back to a single-object parse when that yields nothing. Serialize uses the Link
 * converter for exactly one element and the List converter in every other case.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.NoSuchMapperException;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts either a list of links or a single link object.
 */
public class ListLinkTypeConverter implements TypeConverter<List<Link>> {

	@Override
	public List<Link> parse(JsonParser jsonParser) throws IOException {
		List<Link> links = null;
		try {
			// A null or empty result, which includes an empty JSON array, sends control to the
			// single-object path below.
			links = LoganSquare.mapperFor(Link.class).parseList(jsonParser);
			if (links == null || links.size() == 0) {
				Link link = LoganSquare.mapperFor(Link.class).parse(jsonParser);
				// Whatever the single parse returns, even null, becomes the only element of the
				// list.
				links = new ArrayList<>();
				links.add(link);
			}
		} catch (NoSuchMapperException e) {
			// Only a missing mapper is caught. Then links is still null and null is returned.
			// Other IOExceptions propagate to the caller.
			AppLog.log(ListLinkTypeConverter.class.getSimpleName()
					+ ": Error parsing link list.");
		}
		return links;
	}

	@Override
	public void serialize(List<Link> object, String fieldName, boolean writeFieldNameForObject,
			JsonGenerator jsonGenerator) throws IOException {
		// A list of one link is written as a plain object, matching the single-object form that
		// parse accepts. Null, empty and longer lists go to the List converter.
		if (object != null && object.size() == 1) {
			LoganSquare.typeConverterFor(Link.class).serialize(object.get(0), fieldName,
					writeFieldNameForObject, jsonGenerator);
		} else {
			LoganSquare.typeConverterFor(List.class).serialize(object, fieldName,
					writeFieldNameForObject, jsonGenerator);
		}
	}
}
