package com.ixvoza.smhs.dashboard.widget;

import org.json.JSONObject;

/**
 * Builds one description from "text", a separator, "subLabel" and "subValue". Missing keys add
 * empty strings, so the separator is still included.
 */
public class SimpleTextWidget extends FlexibleModule {

    public SimpleTextWidget(JSONObject item) {
        super(item);
        String text = item.optString("text");
        text += getLineSeparator() + item.optString("subLabel");
        text += item.optString("subValue");
        setDescription2(text);
    }
}
