/*
 * Builds a flexible card whose description is the captionValue title and value joined by the line
 * separator; an absent title or value adds an empty string, and a missing captionValue object
 * throws JSONException.
 */
package com.ixvoza.smhs.dashboard.widget;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptionValueModule extends FlexibleModule {

    public CaptionValueModule(JSONObject cardData) throws JSONException {
        super(cardData);
        JSONObject captionValue = cardData.getJSONObject("captionValue");
        String description2 = captionValue.optString("title") + getLineSeparator() + captionValue.optString("value");
        setDescription2(description2);
    }

}
