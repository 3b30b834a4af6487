/*
 * Single-method predicate that an HttpRequest stores and hands out through getCallback(), for code
 * outside the request to consult while data is being fetched.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

public interface CancelCondition {
    boolean check();
}
