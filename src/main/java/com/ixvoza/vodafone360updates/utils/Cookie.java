package com.ixvoza.vodafone360updates.utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * A cookie read either from a Set-Cookie response header ({@link #parse}) or from a Cookie request
 * header as the web view keeps it ("a=1; b=2", {@link #parseCookies}).
 */
public class Cookie {

    private final String name;
    private final String value;
    private final String domain;
    private final long maxAge;
    private final boolean secure;
    private final boolean httpOnly;

    private Cookie(String name, String value, String domain, long maxAge, boolean secure, boolean httpOnly) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.maxAge = maxAge;
        this.secure = secure;
        this.httpOnly = httpOnly;
    }

    /**
     * Reads the cookies of one Set-Cookie header value, with their attributes. A max age of -1
     * means the header set none. Throws IllegalArgumentException for a header that is no cookie.
     */
    public static List<Cookie> parse(String setCookieHeader) {
        List<Cookie> cookies = new ArrayList<>();
        // HttpCookie.parse can return several cookies for one header, so one header value may give
        // more than one entry.
        for (HttpCookie cookie : HttpCookie.parse(setCookieHeader)) {
            cookies.add(new Cookie(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getMaxAge(),
                    cookie.getSecure(), cookie.isHttpOnly()));
        }
        return cookies;
    }

    /**
     * Reads the name=value pairs of a Cookie header, e.g. "SSPID=abc; lang=en"; these carry no
     * attributes. Pairs without a name are skipped.
     */
    public static List<Cookie> parseCookies(String cookieHeader) {
        List<Cookie> cookies = new ArrayList<>();
        if (cookieHeader == null) {
            return cookies;
        }
        // Empty pieces, as in "a=1;;b=2" or a trailing ";", give an empty name and are skipped
        // below.
        for (String pair : cookieHeader.split(";")) {
            int separator = pair.indexOf('=');
            // A piece without '=' becomes a name with an empty value, e.g. "a=1; flag" gives a="1"
            // and flag="". Only the first '=' splits, so "t=x=y" keeps the value "x=y".
            String name = (separator < 0 ? pair : pair.substring(0, separator)).trim();
            if (name.isEmpty()) {
                continue;
            }
            String value = separator < 0 ? "" : pair.substring(separator + 1).trim();
            // -1 matches the max age parse() reports when a header sets none.
            cookies.add(new Cookie(name, value, null, -1, false, false));
        }
        return cookies;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public boolean getSecure() {
        return secure;
    }

    public boolean isHttpOnly() {
        return httpOnly;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
