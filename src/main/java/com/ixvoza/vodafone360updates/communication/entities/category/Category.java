package com.ixvoza.vodafone360updates.communication.entities.category;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.groups.Group;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;

import java.util.List;
import java.util.Map;

/**
 * A category of the catalogue (the root category of the home document): its name, its links to
 * the sub-categories and the groups its items are sorted in. The sub-categories themselves are
 * fetched through the links and set afterwards.
 */
@JsonObject
public class Category {

    @JsonField
    private String name;

    /**
     * A primitive, so a missing rank reads as 0 and cannot be told apart from an explicit 0.
     */
    @JsonField
    private int rank;

    @JsonField
    private CategoryLinks links;

    /**
     * Keyed by the JSON field names under "groups"; values may be null.
     */
    @JsonField
    private Map<String, Group> groups;

    private List<SubCategory> subCategories;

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

    public CategoryLinks getLinks() {
        return links;
    }

    public void setLinks(CategoryLinks links) {
        this.links = links;
    }

    public Map<String, Group> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, Group> groups) {
        this.groups = groups;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<SubCategory> subCategories) {
        this.subCategories = subCategories;
    }

    @Override
    public String toString() {
        // Leaves out subCategories.
        return "Category{" +
                "name='" + name + '\'' +
                ", rank=" + rank +
                ", links=" + links +
                ", groups=" + groups +
                '}';
    }
}
