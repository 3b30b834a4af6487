package com.ixvoza.vodafone360updates.communication.http.headers;

import com.common.core.time.ExpiryDate;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the caching and back-off headers of a catalogue server response: ETag, Cache-Control
 * max-age, Expires and Retry-After. Header names are matched without regard to case.
 */
public final class CacheHeaders {

    /**
     * Only static helpers, so there are no instances.
     */
    private CacheHeaders() {
    }

    /**
     * The entity tag without its quotes (requests quote it again in If-None-Match), or null.
     */
    public static String getEtag(Map<String, List<String>> headers) {
        String etag = getHeader(headers, "ETag");
        if (etag == null) {
            return null;
        }
        etag = etag.trim();
        // The weak prefix is dropped, so W/"abc" and "abc" both give abc.
        if (etag.startsWith("W/")) {
            etag = etag.substring(2);
        }
        // The length check keeps a lone quote from being cut, since substring(1, 0) would throw.
        if (etag.length() >= 2 && etag.startsWith("\"") && etag.endsWith("\"")) {
            etag = etag.substring(1, etag.length() - 1);
        }
        return etag;
    }

    /**
     * The max-age directive of Cache-Control in seconds, or -1 when there is none.
     */
    public static long getMaxAge(Map<String, List<String>> headers) {
        String cacheControl = getHeader(headers, "Cache-Control");
        if (cacheControl != null) {
            for (String directive : cacheControl.split(",")) {
                // Locale.US keeps the lower-casing independent of the device locale, so
                // "Max-Age=60" always matches.
                String token = directive.trim().toLowerCase(Locale.US);
                if (token.startsWith("max-age=")) {
                    try {
                        // The first max-age wins. Quotes are dropped, so max-age="60" gives 60,
                        // while a bad number gives -1 without looking at later directives.
                        return Long.parseLong(token.substring("max-age=".length()).replace("\"", "").trim());
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The Expires date, or null when it is missing or not a valid HTTP date.
     */
    public static Date getExpires(Map<String, List<String>> headers) {
        String expires = getHeader(headers, "Expires");
        if (expires == null) {
            return null;
        }
        try {
            return new Date(new ExpiryDate(expires).getTimeInMillis());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The time (ms since the epoch) before which the server asked not to be called again through
     * Retry-After, given either as seconds or as an HTTP date; 0 when the response sets no limit.
     */
    public static long parseHeaders(Map<String, List<String>> headers) {
        String retryAfter = getHeader(headers, "Retry-After");
        if (retryAfter == null) {
            return 0;
        }
        retryAfter = retryAfter.trim();
        try {
            // The value is in seconds: "120" gives now + 120000 ms. A negative number gives a time
            // already past.
            return System.currentTimeMillis() + Long.parseLong(retryAfter) * 1000;
        } catch (NumberFormatException e) {
            try {
                // A value that is not a number is tried as an HTTP date. If it is neither, the
                // result is 0, as when the header is absent.
                return new ExpiryDate(retryAfter).getTimeInMillis();
            } catch (ParseException e2) {
                return 0;
            }
        }
    }

    /**
     * Only the first value of the first matching header is used. A null map, a null key and an
     * empty list are passed over.
     */
    private static String getHeader(Map<String, List<String>> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Header names are case-insensitive, but the map keeps the server's spelling, so keys
            // are compared ignoring case. The null-key entry of HttpURLConnection, its status
            // line, never matches.
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
