/*
 * Builds the https_validation_error event, passing app to Event and typing its source as a content
 * request labelled with the source name.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.reporting.entities.event.Event;
import com.ixvoza.vodafone360updates.reporting.entities.event.Source;

import java.util.Date;
import java.util.Set;

@JsonObject
public class HttpsValidationErrorEvent extends Event {

    public HttpsValidationErrorEvent() {
        super("app", "https_validation_error");
    }

    public HttpsValidationErrorEvent(boolean isAuto, String sourceId, String sourceName, Set<String> fingerPrints, Set<String> certificatesChain, Date dateInFuture) {
        this();
        setActor(isAuto ? "app" : "user");
        // Fingerprints are joined with commas, e.g. {a, b} gives "a,b" in the set's iteration
        // order; a null set gives an empty value.
        setValue(fingerPrints == null ? "" : TextUtils.join(",", fingerPrints.toArray()));
        Source source = new Source(sourceId);
        source.setType("request-for-content");
        source.setLabel(sourceName);
        setSource(source);
    }
}
