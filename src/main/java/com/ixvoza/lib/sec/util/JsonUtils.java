package com.ixvoza.lib.sec.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for handling JSON parsing and formatting.
 */
public final class JsonUtils {
    /**
     * Generates a JSON string representation of the supplied Map.
     * @param map the Map to serialise to a JSON string.
     * @return returns the JSON string.
     */
    public static String toJson (Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Parses the supplied JSON string into a Map.
     * Any parse errors will be consumed and will lead to an empty Map being returned.
     * @param json the JSON string to parse.
     * @return the Map of parsed values.
     */
    public static Map<String, String> fromJson (String json) {
        Map<String, String> map;
        try {
            // Unparsable JSON is logged and produces an empty map instead of an exception.
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            map = new HashMap<String, String>();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is read as a string, so non-string values are stored in their string
                // form.
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            SecLog.logError("Failed to parse JSON string [" + json + "]", e);
            map = new HashMap<String, String>();
        }
        return map;
    }

    /**
     * Converts the supplied Map of String values to a JSONObject.
     * @param params the Map of parameters to convert.
     * @return returns the JSONObject.
     */
    public static JSONObject toJsonObject (Map<String, String> params) {
        if (params == null)
            throw new IllegalArgumentException("Key/value must not be NULL");
        return new JSONObject(params);
    }

    /**
     * Fetches the "href" from the JSON object using the supplied key.
     * @param object the JSON to parse.
     * @param relKey the key.
     * @return returns the "href" that was found.
     */
    public static String getHref (JSONObject object, String relKey) {
        String href = null;
        try {
            href = object.getJSONObject(relKey).getString("href");
            // A blank or whitespace-only href is treated as missing and returns null.
            if (href == null || href.trim().equals(""))
                href = null;
        } catch (JSONException e) {
            SecLog.logWarning("Unable to find the HREF of key [" + relKey + "]");
        }
        return href;
    }
}
