/*
 * Builds the element_touched event for a touched element, with its source details.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;

@JsonObject
public class ElementTouchEvent extends Event {

    public ElementTouchEvent() {
        super("user", "element_touched");
    }

    public ElementTouchEvent(String sourceId, String sourceType, String label, String application, String commandId) {
        // Delegates to the no-argument constructor so both start from the same Event values;
        // unlike element_shown, the actor is never changed here.
        this();
        Source source = new Source(sourceId, sourceType, label, commandId);
        if (!TextUtils.isEmpty(application)) {
            source.setApplication(application);
        }
        setSource(source);
    }
}
