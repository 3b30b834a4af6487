/*
 * Holds the introduction content read from JSON: an optional footnote, a list of items and a links
 * object, each of which may be null. Introduction$$JsonObjectMapper fills it through the setters
 * and reads it back through the getters.
 */
package com.ixvoza.vodafone360updates.communication.entities.introduction;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * Entity class representing the Introduction object.
 */
@JsonObject
public class Introduction implements Serializable {

    @JsonField
    private IntroductionLinks links;

    /**
     * Stores the list passed in without copying; the mapper sets it to null when the JSON value is
     * not an array.
     */
    @JsonField
    private List<IntroductionItem> items;

    @JsonField
    private String footnote;

    public IntroductionLinks getLinks() {
        return links;
    }

    public void setLinks(IntroductionLinks links) {
        this.links = links;
    }

    public List<IntroductionItem> getItems() {
        return items;
    }

    public void setItems(List<IntroductionItem> items) {
        this.items = items;
    }

    public String getFootnote() {
        return footnote;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    @Override
    public String toString() {
        return "Introduction{" +
                "links=" + links +
                ", items=" + items +
                ", footnote='" + footnote + '\'' +
                '}';
    }
}
