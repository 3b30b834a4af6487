package com.ixvoza.vodafone360updates.communication.entities.subcategory;

import android.graphics.Color;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.CatalogueLayout;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.ItemLayoutTypeConverter;

/**
 * How a sub-category is shown: the layout of its items and its colour, given as "#RRGGBB".
 */
@JsonObject
public class SubCategoryStyle {

    @JsonField(typeConverter = ItemLayoutTypeConverter.class)
    private CatalogueLayout itemLayout;

    @JsonField
    private String backgroundColor;

    public CatalogueLayout getItemLayout() {
        return itemLayout;
    }

    public void setItemLayout(CatalogueLayout itemLayout) {
        this.itemLayout = itemLayout;
    }

    /**
     * The raw string, read and written by the JSON mapper. getBackgroundColor is the parsed int.
     */
    public String getBackgroundColorValue() {
        return backgroundColor;
    }

    public void setBackgroundColorValue(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * The colour as an int; a missing or malformed value gives Color.TRANSPARENT.
     */
    public int getBackgroundColor() {
        // Catching RuntimeException means any failure of parseColor gives transparent. "#FF0000"
        // gives 0xFFFF0000, since six-digit colours come out opaque.
        try {
            return Color.parseColor(backgroundColor);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }
}
