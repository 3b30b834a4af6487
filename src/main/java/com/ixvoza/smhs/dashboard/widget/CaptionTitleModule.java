/*
 * Builds a flexible card whose description is the caption title and its lines, replacing the
 * description the parent constructor read.
 */
package com.ixvoza.smhs.dashboard.widget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptionTitleModule extends FlexibleModule {

    public CaptionTitleModule(JSONObject cardData) throws JSONException {
        super(cardData);
        JSONObject caption = cardData.getJSONObject("caption");
        String description2 = caption.optString("title");
        JSONArray lines = caption.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            // Title "Usage" with lines ["1 GB","2 GB"] yields Usage, separator, 1 GB, separator, 2
            // GB; a missing caption or lines throws JSONException.
            description2 += getLineSeparator() + lines.getString(i);
        }
        setDescription2(description2);
    }

}
