package com.ixvoza.smhs.dashboard.widget;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTitleTextModule extends FlexibleModule {

    /**
     * Prefers "expanded.exText" as description; without an "expanded" object it falls back to
     * "description".
     */
    public ImageTitleTextModule(JSONObject cardData) {
        super(cardData);
        try {
            setDescription2(cardData.getJSONObject("expanded").optString("exText"));
        } catch (JSONException e) {
            setDescription2(cardData.optString("description"));
        }
    }

}
