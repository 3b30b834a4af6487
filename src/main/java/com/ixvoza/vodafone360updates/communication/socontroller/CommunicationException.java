/*
 * Checked exception that carries one CommunicationError value and no message or cause. Callers
 * read the failure kind through getError() and decide how to react from that value alone.
 */
package com.ixvoza.vodafone360updates.communication.socontroller;

public class CommunicationException extends Exception {
    private CommunicationError error;

    public CommunicationException(CommunicationError error) {
        this.error = error;
    }

    public CommunicationError getError() {
        return error;
    }

    @Override
    public String toString() {
        // The error kind is the only detail in this text, because the constructor sets no message.
        return "CommunicationException: {"
                + "error: " + error
                + "}";
    }
}
