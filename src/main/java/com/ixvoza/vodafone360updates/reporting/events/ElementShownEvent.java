/*
 * Builds the element_shown event describing which element appeared, with a Source made from the
 * id, type, label and command id plus an optional application.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;

@JsonObject
public class ElementShownEvent extends Event {

    public ElementShownEvent() {
        super("user", "element_shown");
    }

    public ElementShownEvent(String sourceId, String sourceType, String label, String application, String commandId) {
        super("user", "element_shown");
        // Matching notification in either the type or the id, in any letter case, makes the app
        // the actor, e.g. a type of NOTIFICATION.
        if ("notification".equalsIgnoreCase(sourceType) || "notification".equalsIgnoreCase(sourceId)) {
            setActor("app");
        }
        Source source = new Source(sourceId, sourceType, label, commandId);
        if (!TextUtils.isEmpty(application)) {
            source.setApplication(application);
        }
        setSource(source);
    }
}
