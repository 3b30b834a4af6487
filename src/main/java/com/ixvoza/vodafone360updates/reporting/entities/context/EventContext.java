/*
 * Groups the screen being shown and a snapshot of the user's settings as the context of a reported
 * event. Both may be null, and EventContext$$JsonObjectMapper writes only the ones that are set.
 */
package com.ixvoza.vodafone360updates.reporting.entities.context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class EventContext {
    @JsonField
    private Screen screen;
    @JsonField
    private Settings settings;

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
