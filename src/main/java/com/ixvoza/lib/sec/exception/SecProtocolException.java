package com.ixvoza.lib.sec.exception;

import com.ixvoza.lib.sec.util.SecLog;

/**
 * Carries the next action and an optional delay in milliseconds; it logs the message on creation.
 */
public final class SecProtocolException extends Exception {
    private Action action;

    private Long retryAfter;

    /**
     * Kept apart from the Throwable message, so getMessage() returns null.
     */
    private String message;

    /**
     * Constructs a new {@code com.ixvoza.lib.sec.exception.SecProtocolException} instance with an initial action and detail mesage.
     * 
     * @param the action that should be run
     * @param the message that should be logged.
     */
    public SecProtocolException(Action action, Long delay, String message) {
        // Logged on every construction, even if the exception is later caught and ignored.
        SecLog.logWarning(message);
        this.action = action;
        this.retryAfter = delay;
        this.message = message;
    }

    /**
     * Returns the instruction that shall be executed.
     */
    public Action getAction() {
        return this.action;
    }

    /**
     * Returns the delay to wait until the next WAIT or SLEEP or null.
     * Otherwise the delay is undefined and might be calculated by the terminal.
     */
    public Long getRetryAfter() {
        return this.retryAfter;
    }

    /**
     * Returns the detail message given to the constructor.
     */
    public String getDetail() {
        return this.message;
    }
}
