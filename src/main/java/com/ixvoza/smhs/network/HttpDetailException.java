/*
 * HTTP status exception that can also carry a separate detail string, returned by getDetail and
 * null unless the two-argument constructor set it.
 */
package com.ixvoza.smhs.network;

public class HttpDetailException extends HttpStatusException {
    private String detail;

    public String getDetail() {
        return detail;
    }

    public HttpDetailException() {
    }

    public HttpDetailException(String detailMessage) {
        super(detailMessage);
    }

    public HttpDetailException(String detailMessage, String detail) {
        super(detailMessage);
        this.detail = detail;
    }
}
