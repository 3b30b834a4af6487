/*
 * Lists the kinds of failure that a CommunicationException can carry, so callers branch on a fixed
 * set of cases rather than on message text.
 */
package com.ixvoza.vodafone360updates.communication.socontroller;

public enum CommunicationError {
    NETWORK_ERROR,
    OPCO_UNSUPPORTED,
    BAD_REQUEST,
    SERVER_ERROR,
    ROAMING_ERROR,
    SIMCARD_ERROR,
    AUTHENTICATION_ERROR,
    EMPTY_LIST
}
