package com.ixvoza.vodafone360updates.communication.entities.catalogueitem.images;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An image of a campaign item: its id and where to fetch it.
 */
@JsonObject
public class CampaignImage {

    /**
     * Null when absent from the JSON; the mapper then also leaves it out when writing.
     */
    @JsonField
    private String id;

    @JsonField
    private String href;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
