package com.ixvoza.lib.sec.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Utility class for helping with parameters and queries.
 */
public final class ParamUtils {

    /**
     * Parses the query string into a Map.
     * @param queryString the query string.
     * @return returns a Map of query values.
     */
    public static Map<String, String> parseQuery (String queryString) {
        HashMap<String, String> params = new HashMap<String, String>();

        // Null or empty input gives an empty map, never null.
        if (queryString != null && queryString.length() != 0) {
            String[] pairs = queryString.split("&");
            for (String pair : pairs) {
                // Pairs without exactly one "=" or with an empty side are dropped, e.g. "a=1&b&c="
                // yields only a=1.
                String[] values = pair.split("=");
                if (values.length == 2) {
                    try {
                        String name = URLDecoder.decode(values[0], "UTF-8");
                        String value = URLDecoder.decode(values[1], "UTF-8");
                        // Empty names or values after decoding are logged and left out; a repeated
                        // name keeps the last value.
                        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
                            params.put(name, value);
                        } else
                            SecLog.logWarning("Suppressing invalid query pair [" + name + "][" + value + "] in query [" + queryString + "]");
                    } catch (UnsupportedEncodingException e) {
                        SecLog.logWarning("Invalid query format [" + queryString + "]");
                    } catch (IllegalArgumentException e) {
                        SecLog.logWarning("Invalid query format [" + queryString + "]");
                    }
                }
            }
        }
        return params;
    }

    /**
     * Generates a random generated ID in string format.
     * @return returns a radonom ID format.
     */
    public static String randomId () {
        return UUID.randomUUID().toString();
    }

    /**
     * Puts the key/value pair in the supplied payload if the value is not-null.
     * @param payload the payload to put the key/value in.
     * @param key the key of the pair.
     * @param value the value of the pair.
     */
    public static void putIfNotNull (Map<String, String> payload, String key, String value) {
        if (value != null)
            payload.put(key, value);
    }

    /**
     * Puts the key/value pair in the supplied payload if the value is not -1.
     * @param payload the payload to put the key/value in.
     * @param key the key of the pair.
     * @param value the value of the pair.
     */
    public static void putIfSet (Map<String, String> payload, String key, long value) {
        // -1 marks an unset value, so it is never written to the payload.
        if (value != -1L)
            payload.put(key, String.valueOf(value));
    }

    /**
     * Puts the supplied pairs in the payload with the supplied prefix in the key.
     * @param payload the payload to put the key/value in.
     * @param prefix the prefix to add to the key.
     * @param pairs the key/value pairs to add.
     */
    public static void putAllWithPrefix (Map<String, String> payload, String prefix, Map<String, String> pairs) {
        // A null pairs map adds nothing; keys become prefix plus key, e.g. "x" with "p_" gives
        // "p_x".
        if (pairs != null) {
            for (String key : pairs.keySet())
                payload.put(prefix + key, pairs.get(key));
        }
    }
}
