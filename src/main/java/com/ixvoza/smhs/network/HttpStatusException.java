/*
 * IOException that may record an HTTP status code, where -1 means unset. hasStatusCode is true
 * only after the int constructor runs with a non-negative code, whose message reads, for example,
 * "HTTP Response Code 404".
 */
package com.ixvoza.smhs.network;

import java.io.IOException;
import java.util.Locale;

public class HttpStatusException extends IOException {
    private int statusCode = -1;

    public HttpStatusException() {
    }

    public HttpStatusException(int code) {
        super(String.format(Locale.US, "HTTP Response Code %d", code));
        statusCode = code;
    }

    public HttpStatusException(String detailMessage) {
        super(detailMessage);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasStatusCode() {
        return statusCode >= 0;
    }
}
