/*
 * Four connection states, declared in order DISABLED, CHANGING, ENABLED, CONNECTED.
 */
package com.ixvoza.smhs.support;

public enum ConnectionState {
    DISABLED,
    CHANGING,
    ENABLED,
    CONNECTED
}
