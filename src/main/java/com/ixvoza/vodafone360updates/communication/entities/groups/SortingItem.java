/*
 * Holds one attribute and order pair that SortingItem$$JsonObjectMapper fills from JSON; both
 * strings are kept exactly as sent, and neither is checked here.
 */
package com.ixvoza.vodafone360updates.communication.entities.groups;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One sorting rule of a group: the catalogue item attribute to sort on and the order, "asc" or
 * "desc".
 */
@JsonObject
public class SortingItem {

    @JsonField
    private String attribute;

    @JsonField
    private String order;

    public SortingItem() {
    }

    /**
     * Builds a rule directly without JSON, e.g. new SortingItem(name, "desc"); null arguments are
     * accepted and simply left out when serialized.
     */
    public SortingItem(String attribute, String order) {
        this.attribute = attribute;
        this.order = order;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Both values are quoted in the output, e.g. SortingItem{attribute='name', order='asc'}, and a
     * null shows as 'null'.
     */
    @Override
    public String toString() {
        return "SortingItem{" +
                "attribute='" + attribute + '\'' +
                ", order='" + order + '\'' +
                '}';
    }
}
