package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * The answer to a catalogue server request: the status code and headers the request received,
 * and the document parsed from its body (null when the body was not parsed, e.g. on a 304).
 */
public abstract class ContentResponse<T> {

    private final int responseCode;
    private final Map<String, List<String>> headers;
    private final T content;

    /**
     * The code and headers are taken once, at construction, so the request must already have been
     * answered.
     */
    protected ContentResponse(HttpRequest request, T content) {
        this.responseCode = request.getResponseCode();
        this.headers = request.getResponseHeaders();
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Only 200 counts. Other 2xx codes, such as 204, are not successful here.
     */
    public boolean isSuccessful() {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * A 304 means the cached copy still holds, and the content is then null. This never holds
     * together with isSuccessful.
     */
    public boolean isNotModified() {
        return responseCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public boolean isBadRequest() {
        return responseCode == HttpURLConnection.HTTP_BAD_REQUEST;
    }

    public boolean isUnauthorized() {
        return responseCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    public boolean isNotFound() {
        return responseCode == HttpURLConnection.HTTP_NOT_FOUND;
    }
}
