/*
 * Abstract base for dashboard items, holding the display texts, style and links shared by the
 * layouts. Items are read from JSON or rebuilt from ContentValues, and toContentValues writes the
 * same keys back, adding the subclass's layout id under "layout". Links are never written to or
 * read from ContentValues, so an item rebuilt that way has null links.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.links.DashboardLinks;

/**
 * Data model for Dashboard item.
 *
 */
@JsonObject
public abstract class Dashboard extends DashboardBase {

    @JsonField
    private DashboardLinks links;

    @JsonField
    private String displayName;

    @JsonField
    private String description;

    @JsonField
    private String longDescription;

    @JsonField
    private Style style;


    public Dashboard() {
    }

    /**
     * Missing keys leave the matching text fields null. A style is created only when
     * "style.visible" is present, so an absent key keeps style null and the item counts as
     * visible.
     */
    public Dashboard(ContentValues cv) {
        displayName = cv.getAsString("displayName");
        description = cv.getAsString("description");
        longDescription = cv.getAsString("longDescription");

        if(cv.containsKey("style.visible")) {
            // The flag may read back as a boolean, as "true" or as a non-zero integer; all count as visible.
            style = new Style(Boolean.TRUE.equals(cv.getAsBoolean("style.visible")));
        }
    }

    /**
     * The result can be passed to this class's ContentValues constructor to restore the texts and
     * style. Null or empty descriptions are left out rather than stored, while displayName is
     * always put, even when null.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("layout", getLayoutId());
        cv.put("displayName", displayName);
        if(!TextUtils.isEmpty(description)) {
            cv.put("description", description);
        }
        if(!TextUtils.isEmpty(longDescription)) {
            cv.put("longDescription", longDescription);
        }
        // A style whose visible value is null is skipped, so after a round trip it reads back as
        // no style, which isVisible treats as visible.
        if(style != null && style.getVisible() != null) {
            cv.put("style.visible", style.isVisible());
        }
        return cv;
    }

    public DashboardLinks getLinks() {
        return links;
    }

    public void setLinks(DashboardLinks links) {
        this.links = links;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * A null style means visible; otherwise the style's own flag decides.
     */
    public boolean isVisible() {
        return style == null || style.isVisible();
    }

    @Override
    public String toString() {
        return "Dashboard{" +
                "links=" + links +
                ", displayName='" + displayName + '\'' +
                ", description='" + description + '\'' +
                ", longDescription='" + longDescription + '\'' +
                ", style=" + style +
                '}';
    }
}
