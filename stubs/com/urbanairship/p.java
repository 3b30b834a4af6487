/*
 * Stand-in for the Urban Airship SDK's handle on a pending inbox fetch (closed SDK, served by no registry). Written
 * from its caller, EmbeddedMessageCenterFragment, which cancels it with a().
 */
package com.urbanairship;

public class p {

    private volatile boolean cancelled;

    /** Cancels the fetch: its callback is not called any more. */
    public void a() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
