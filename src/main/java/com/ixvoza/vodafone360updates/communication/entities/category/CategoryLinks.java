/*
 * JSON model for a category's links: its self link and a list of sub-category links read from a
 * relation-URI key. The id has no @JsonField, so it is never filled from JSON and must be set with
 * setId.
 */
package com.ixvoza.vodafone360updates.communication.entities.category;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;

import java.util.List;

@JsonObject
public class CategoryLinks {

    private long id;

    @JsonField
    private Link self;

    /**
     * The JSON key is the full relation URI, so renaming this field does not change the mapping;
     * the list stays null when the key is absent.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/sc2/sub-category")
    private List<Link> subCategories;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Link getSelf() {
        return self;
    }

    public void setSelf(Link self) {
        this.self = self;
    }

    public List<Link> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<Link> subCategories) {
        this.subCategories = subCategories;
    }

    @Override
    public String toString() {
        return "CategoryLinks{" +
                "id=" + id +
                ", self=" + self +
                ", subCategories=" + subCategories +
                '}';
    }
}
