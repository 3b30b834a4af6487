/*
 * Holds the text, rank and links that IntroductionItem$$JsonObjectMapper reads and writes; as it
 * is Serializable, its links object must be Serializable too for the item to be written out.
 */
package com.ixvoza.vodafone360updates.communication.entities.introduction;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

/**
 * One page of the introduction: its text, its position and its icon and image links.
 */
@JsonObject
public class IntroductionItem implements Serializable {

    @JsonField
    private String text;

    /**
     * A primitive, so a missing or null JSON rank leaves it 0.
     */
    @JsonField
    private int rank;

    @JsonField
    private IntroductionItemLinks links;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public IntroductionItemLinks getLinks() {
        return links;
    }

    public void setLinks(IntroductionItemLinks links) {
        this.links = links;
    }
}
