package com.ixvoza.smhs.dashboard.widget;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTitleTextV2Module extends FlexibleModule {

    /**
     * Same description rule as ImageTitleTextModule: "expanded.exText" if present, else
     * "description".
     */
    public ImageTitleTextV2Module(JSONObject cardData) {
        super(cardData);
        try {
            setDescription2(cardData.getJSONObject("expanded").optString("exText"));
        } catch (JSONException e) {
            setDescription2(cardData.optString("description"));
        }
    }

}
