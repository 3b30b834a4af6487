/*
 * Runs one event post on its own thread: run serializes the SmapiEvent to JSON with LoganSquare,
 * wraps it as the content attribute of a client event, and passes that to SecLib, logging each
 * step through the controller.
 */
package com.ixvoza.vodafone360updates.reporting;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.vodafone360updates.reporting.entities.SmapiEvent;

import java.io.IOException;

// Serializes an event and sends it to SMAPI off the caller's thread.
class SmapiEventThread extends Thread {

    final SmapiEvent event;
    final SmapiController controller;

    SmapiEventThread(SmapiController controller, SmapiEvent event){
        super();

        this.controller = controller;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            // On IOException the event is logged as an error and dropped; nothing retries it.
            String logLine = LoganSquare.serialize(event);

            Event smapiEvent = Event
                    .createClientEvent("one-log-event", null, null);

            controller.logMessage("Adding payload 'content': " + logLine);
            smapiEvent.addAttribute("content", logLine);
            controller.logMessage("Logged event(" + smapiEvent + ")");
            SecLib.logEvent(smapiEvent);
        } catch (IOException exception) {
            controller.logError("Error serializing Smapi Event", exception);
        }
    }
}
