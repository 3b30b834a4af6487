/*
 * Status exception carrying a retry-after value as a long; its status code stays -1.
 */
package com.ixvoza.smhs.network;

public class RetryAfterException extends HttpStatusException {
    private long retryAfter;

    public long getRetryAfter() {
        return retryAfter;
    }

    public RetryAfterException(final long retryAfter){
        this.retryAfter = retryAfter;
    }
}
