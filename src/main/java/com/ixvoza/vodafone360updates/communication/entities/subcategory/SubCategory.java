package com.ixvoza.vodafone360updates.communication.entities.subcategory;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.groups.Group;

import java.util.List;
import java.util.Map;

/**
 * A sub-category of the catalogue: a row of catalogue items with its own style and sorting
 * groups. The items are fetched through the catalog-item links and set afterwards.
 */
@JsonObject
public class SubCategory {

    @JsonField
    private String name;

    /**
     * An int, so it is 0 rather than null when the document gives no rank.
     */
    @JsonField
    private int rank;

    @JsonField
    private SubCategoryLinks links;

    @JsonField
    private SubCategoryStyle style;

    @JsonField
    private Map<String, Group> groups;

    /**
     * Not a JSON field, so parsing leaves it null until the fetched items are set, and serializing
     * never writes it.
     */
    private List<CatalogueItemBase> catalogItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public SubCategoryLinks getLinks() {
        return links;
    }

    public void setLinks(SubCategoryLinks links) {
        this.links = links;
    }

    public SubCategoryStyle getStyle() {
        return style;
    }

    public void setStyle(SubCategoryStyle style) {
        this.style = style;
    }

    public Map<String, Group> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, Group> groups) {
        this.groups = groups;
    }

    public List<CatalogueItemBase> getCatalogItems() {
        return catalogItems;
    }

    /**
     * The list is kept as given and read as a list of the base type.
     */
    @SuppressWarnings("unchecked")
    public void setCatalogItems(List<? extends CatalogueItemBase> catalogItems) {
        // The cast is unchecked, so nothing checks the element type at run time. No copy is made,
        // so changes through either reference show in both.
        this.catalogItems = (List<CatalogueItemBase>) catalogItems;
    }

    @Override
    public String toString() {
        // Only name, rank and links are printed. Style, groups and the item list are left out.
        return "SubCategory{" +
                "name='" + name + '\'' +
                ", rank=" + rank +
                ", links=" + links +
                '}';
    }
}
