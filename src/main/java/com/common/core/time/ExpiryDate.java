package com.common.core.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time as HTTP writes it: the Date, Expires and Retry-After headers and the Expires
 * attribute of a cookie. {@link #format()} gives the RFC 1123 form ("Sun, 06 Nov 1994 08:49:37 GMT").
 */
public class ExpiryDate {

    /**
     * Also the first parse form, so a date this class writes reads back with the same pattern.
     */
    private static final String RFC_1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * Forms accepted when reading a date: RFC 1123, the cookie and RFC 850 forms
     * ("Sat, 01-Jan-2050 00:00:01 GMT", "Sunday, 06-Nov-94 08:49:37 GMT") and asctime.
     */
    private static final String[] PARSE_PATTERNS = {
            RFC_1123,
            "EEE, dd-MMM-yy HH:mm:ss zzz",
            "EEE MMM d HH:mm:ss yyyy"
    };

    /**
     * Milliseconds since the epoch; two instances with equal values format the same.
     */
    private final long timeInMillis;

    /**
     * Now.
     */
    public ExpiryDate() {
        this(System.currentTimeMillis());
    }

    public ExpiryDate(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    /**
     * Reads an HTTP date; throws ParseException when the text is null or in none of the accepted forms.
     */
    public ExpiryDate(String httpDate) throws ParseException {
        this(parse(httpDate));
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    /**
     * The time in milliseconds, as text.
     */
    public String getTimestamp() {
        return String.valueOf(timeInMillis);
    }

    /**
     * The RFC 1123 form, in GMT.
     */
    public String format() {
        return formatter(RFC_1123).format(new Date(timeInMillis));
    }

    private static long parse(String httpDate) throws ParseException {
        if (httpDate == null) {
            throw new ParseException("No date", 0);
        }
        String text = httpDate.trim();
        // Forms are tried in order and the first that parses wins, so their order decides which
        // reading a text gets.
        for (String pattern : PARSE_PATTERNS) {
            try {
                // "yy" keeps two-digit years within 80 years before and 20 after now, so
                // "06-Nov-94" reads as 1994.
                return formatter(pattern).parse(text).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new ParseException("Unparseable date: " + httpDate, 0);
    }

    private static SimpleDateFormat formatter(String pattern) {
        // Locale.US keeps day and month names in English whatever the device language is. A new
        // formatter on each call means no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // GMT makes format() write GMT whatever the device zone is.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
