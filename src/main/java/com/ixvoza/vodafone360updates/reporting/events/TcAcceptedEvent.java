/*
 * Records terms acceptance, where auto acceptance takes priority: (true, true) gives actor "app"
 * and type "tc_auto_accepted", (false, true) gives "tc_accepted_from_sw", and (false, false) keeps
 * the constructor values. Unlike its siblings, this class has no @JsonObject annotation.
 */
package com.ixvoza.vodafone360updates.reporting.events;

import com.ixvoza.vodafone360updates.reporting.entities.event.Event;

public class TcAcceptedEvent extends Event {
    public TcAcceptedEvent() {
        super("user", "tc_accepted");
    }

    public TcAcceptedEvent(boolean isAutoAccepted, boolean isUserAccepted) {
        super("user", "tc_accepted");

        if (isAutoAccepted) {
            setActor("app");
            setType("tc_auto_accepted");
        } else if (isUserAccepted) {
            setType("tc_accepted_from_sw");
        }
    }
}
