package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * How a dashboard is shown; the visible flag stays null when the server does not send it.
 */
@JsonObject
public class Style {

    @JsonField
    private Boolean visible;

    public Style() {
    }

    /**
     * Boxes the argument, so a style built this way always has an explicit flag.
     */
    public Style(boolean visible) {
        this.visible = visible;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * A style without the flag counts as visible.
     */
    public boolean isVisible() {
        // Only an explicit false hides the dashboard.
        return visible == null || visible;
    }
}
