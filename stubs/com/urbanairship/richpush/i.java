/*
 * Stand-in for the Urban Airship SDK's inbox fetch callback (closed SDK, served by no registry). Written from its
 * one implementation in the project, MessagesFetchCallback.
 */
package com.urbanairship.richpush;

public interface i {

    /** The fetch ended; success tells whether the inbox was brought up to date. */
    void a(boolean success);
}
