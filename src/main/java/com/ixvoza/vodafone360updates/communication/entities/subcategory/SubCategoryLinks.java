/*
 * Holds a subcategory's links: the catalog item links, an icon and a self link, filled and written
 * by SubCategoryLinks$$JsonObjectMapper.
 */
package com.ixvoza.vodafone360updates.communication.entities.subcategory;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.MandatoryLinkTypeConverter;

import java.util.List;

/**
 * Entity class representing the SubCategoryLinks object.
 */
@JsonObject
public class SubCategoryLinks {

    // Catalog items
    @JsonField(name = "http://a42.ixvoza.com/rels/sc2/catalog-item")
    private List<Link> catalogueItems;

    /**
     * Uses MandatoryLinkTypeConverter for reading and writing, unlike self, which goes through the
     * plain Link mapper.
     */
    @JsonField(name = "icon", typeConverter = MandatoryLinkTypeConverter.class)
    private Link icon;

    /**
     * Stays null when absent, and is then left out of the written JSON.
     */
    @JsonField(name = "self")
    private Link self;

    public List<Link> getCatalogueItems() {
        return catalogueItems;
    }

    /**
     * Stores the list as passed, without copying; null means the field was absent or not an array.
     */
    public void setCatalogueItems(List<Link> catalogueItems) {
        this.catalogueItems = catalogueItems;
    }

    public Link getIcon() {
        return icon;
    }

    public void setIcon(Link icon) {
        this.icon = icon;
    }

    public Link getSelf() {
        return self;
    }

    public void setSelf(Link self) {
        this.self = self;
    }

    @Override
    public String toString() {
        return "SubCategoryLinks{" +
                ", icon=" + icon +
                ", catalogueItems=" + catalogueItems +
                '}';
    }
}
