/*
 * Converts between JSON objects and CatalogueItem instances through LoganSquare's JsonMapper
 * contract, using Jackson's streaming parser and generator. parse walks the object's fields one at
 * a time and hands each to parseField, which matches the key and calls the matching setter. The
 * nested "preview", group-tags and "links" values are handed to a type converter and two other
 * mappers, all held in static fields. serialize writes the same keys back, leaving out most
 * properties that are null.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.DashboardBaseTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;

import java.io.IOException;

public final class CatalogueItem$$JsonObjectMapper extends JsonMapper<CatalogueItem> {
	/**
	 * Shared instances are created once when the class loads and reused by every parse and
	 * serialize call.
	 */
	protected static final DashboardBaseTypeConverter COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_TYPECONVERTER_DASHBOARDBASETYPECONVERTER = new DashboardBaseTypeConverter();
	private static final JsonMapper<CatalogItemLinks> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CATALOGUEITEM_CATALOGITEMLINKS__JSONOBJECTMAPPER = LoganSquare.mapperFor(CatalogItemLinks.class);
	private static final JsonMapper<GroupTags> COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_GROUPTAGS__JSONOBJECTMAPPER = LoganSquare.mapperFor(GroupTags.class);

	@Override
	public CatalogueItem parse(JsonParser jp) throws IOException {
		CatalogueItem instance = new CatalogueItem();
		// A fresh parser has no current token yet, so it is moved onto the first one before the
		// object check.
		if (jp.getCurrentToken() == null) {
			jp.nextToken();
		}
		// Input that is not an object, such as a JSON null or an array, is skipped in full and
		// yields null instead of an empty item.
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		// Each pass moves to a field name, then onto its value, then lets parseField read it.
		// skipChildren then passes over any object or array that parseField left unread, such as
		// one under an unknown key, so the next nextToken lands on the next field name.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jp.getCurrentName();
			jp.nextToken();
			parseField(instance, fieldName, jp);
			jp.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(CatalogueItem instance, String fieldName, JsonParser jp) throws IOException {
		// A key that matches no branch is ignored, leaving that property at its default.
		if ("preview".equals(fieldName)) {
			instance.setDashboard(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_TYPECONVERTER_DASHBOARDBASETYPECONVERTER.parse(jp));
		} else if ("doNotNotify".equals(fieldName)) {
			instance.setDoNotNotify(jp.getValueAsBoolean());
		} else if ("group".equals(fieldName)) {
			instance.setGroup(jp.getValueAsString(null));
		} else if ("http://a42.ixvoza.com/rels/start-one/group-tags".equals(fieldName)) {
			instance.setGroupTags(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_GROUPTAGS__JSONOBJECTMAPPER.parse(jp));
		} else if ("id".equals(fieldName)) {
			instance.setItemId(jp.getValueAsString(null));
		} else if ("links".equals(fieldName)) {
			instance.setLinks(COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CATALOGUEITEM_CATALOGITEMLINKS__JSONOBJECTMAPPER.parse(jp));
		} else if ("name".equals(fieldName)) {
			instance.setName(jp.getValueAsString(null));
		} else if ("rank".equals(fieldName)) {
			// A JSON null gives a null rank rather than 0; any other value goes through
			// getValueAsInt.
			instance.setRank((Integer) (jp.getCurrentToken() != JsonToken.VALUE_NULL ? Integer.valueOf(jp.getValueAsInt()) : null));
		} else if ("type".equals(fieldName)) {
			instance.setType(jp.getValueAsString(null));
		}
	}

	@Override
	public void serialize(CatalogueItem object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
		// When false, only the fields are written, so another mapper can place them inside its own
		// object, as the InvalidCatalogItem mapper does.
		if (writeStartAndEnd) {
			jgen.writeStartObject();
		}

		// The converter gets the field name and the value, so it writes the "preview" key itself.
		COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_TYPECONVERTER_DASHBOARDBASETYPECONVERTER.serialize(object.getDashboard(), "preview", true, jgen);
		// doNotNotify is a primitive, so it is written on every call, unlike the nullable
		// properties below.
		jgen.writeBooleanField("doNotNotify", object.isDoNotNotify());
		if (object.getGroup() != null) {
			jgen.writeStringField("group", object.getGroup());
		}

		if (object.getGroupTags() != null) {
			jgen.writeFieldName("http://a42.ixvoza.com/rels/start-one/group-tags");
			COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_UA_GROUPTAGS__JSONOBJECTMAPPER.serialize(object.getGroupTags(), jgen, true);
		}

		if (object.getItemId() != null) {
			jgen.writeStringField("id", object.getItemId());
		}

		if (object.getLinks() != null) {
			jgen.writeFieldName("links");
			COM_VODAFONE_VODAFONE360UPDATES_COMMUNICATION_ENTITIES_CATALOGUEITEM_CATALOGITEMLINKS__JSONOBJECTMAPPER.serialize(object.getLinks(), jgen, true);
		}
		if (object.getName() != null) {
			jgen.writeStringField("name", object.getName());
		}
		if (object.getRank() != null) {
			jgen.writeNumberField("rank", object.getRank().intValue());
		}
		if (object.getType() != null) {
			jgen.writeStringField("type", object.getType());
		}
		if (writeStartAndEnd) {
			jgen.writeEndObject();
		}
	}
}
