/*
 * Builds the http_error event for a failed request, with the error as value and a Source naming
 * the request, its label and its command id.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;

@JsonObject
public class HttpErrorEvent extends Event {

    public HttpErrorEvent() {
        super("user", "http_error");
    }

    public HttpErrorEvent(String value, String sourceId, String label, boolean isAuto, String command_id) {
        this();
        setActor(isAuto ? "app" : "user");
        setValue(value);
        Source source = new Source(sourceId);
        // The three authorization request ids get the request-for-authorization type; any other
        // id, e.g. get-content, falls to request-for-content.
        switch (sourceId) {
            case "authorize":
            case "authorize-with-token":
            case "check-authorization":
                source.setType("request-for-authorization");
                break;
            default:
                source.setType("request-for-content");
        }
        source.setLabel(label);
        source.setCommandId(command_id);
        setSource(source);
    }
}
