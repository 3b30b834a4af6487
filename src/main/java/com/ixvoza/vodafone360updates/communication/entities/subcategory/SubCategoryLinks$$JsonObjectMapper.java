/*
 * Maps SubCategoryLinks to and from JSON: a list of catalog item links under a relation URI key,
 * an icon read through MandatoryLinkTypeConverter, and a self link. parse walks one object and
 * dispatches each value to parseField by field name. serialize writes catalog items, icon and self
 * in that order.
 */
package com.ixvoza.vodafone360updates.communication.entities.subcategory;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.MandatoryLinkTypeConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SubCategoryLinks$$JsonObjectMapper extends JsonMapper<SubCategoryLinks> {


    protected static final MandatoryLinkTypeConverter MANDATORY_LINK_TYPE_CONVERTER = new MandatoryLinkTypeConverter();

    /**
     * Shared by the catalog item list and the self link, since both are plain Link values.
     */
    private static final JsonMapper<Link> LINK_MAPPER = LoganSquare.mapperFor(Link.class);

    @Override
    public SubCategoryLinks parse(JsonParser jsonParser) throws IOException {
        SubCategoryLinks object = new SubCategoryLinks();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value, such as null, is skipped and gives null instead of an empty
        // SubCategoryLinks.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(object, fieldName, jsonParser);
            // Skips nested content of unrecognised fields so the loop stays on field names.
            jsonParser.skipChildren();
        }
        return object;
    }

    @Override
    public void parseField(SubCategoryLinks object, String fieldName, JsonParser jsonParser) throws IOException {
        if ("http://a42.ixvoza.com/rels/sc2/catalog-item".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Link> list = new ArrayList<Link>();
                // Each element is parsed by the Link mapper from its first token and appended as
                // returned, null included.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    Link link = LINK_MAPPER.parse(jsonParser);
                    list.add(link);
                }
                object.setCatalogueItems(list);
            } else {
                // Any non-array value, such as null, leaves the list null rather than empty.
                object.setCatalogueItems(null);
            }
        } else if ("icon".equals(fieldName)) {
            object.setIcon(MANDATORY_LINK_TYPE_CONVERTER.parse(jsonParser));
        } else if ("self".equals(fieldName)) {
            object.setSelf(LINK_MAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(SubCategoryLinks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        List<Link> catalogueItemsList = object.getCatalogueItems();
        if (catalogueItemsList != null) {
            jsonGenerator.writeFieldName("http://a42.ixvoza.com/rels/sc2/catalog-item");
            jsonGenerator.writeStartArray();
            for (Link link : catalogueItemsList) {
                // Null entries are dropped, so the written array can be shorter than the list.
                if (link != null) {
                    LINK_MAPPER.serialize(link, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }

        // The icon is passed even when null; how that is written is left to the converter.
        MANDATORY_LINK_TYPE_CONVERTER.serialize(object.getIcon(), "icon", true, jsonGenerator);

        // Unlike the icon, a null self link is omitted entirely.
        if (object.getSelf() != null) {
            jsonGenerator.writeFieldName("self");
            LINK_MAPPER.serialize(object.getSelf(), jsonGenerator, true);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

}
