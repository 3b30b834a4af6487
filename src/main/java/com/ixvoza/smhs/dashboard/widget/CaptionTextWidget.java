/*
 * Builds one description text from the JSON "caption" object: its "label" first, then one line per
 * "valueItems" entry, passed to setDescription2. A missing "caption" or "valueItems", or a row
 * without "value" or "unit", throws JSONException out of the constructor.
 */
package com.ixvoza.smhs.dashboard.widget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptionTextWidget extends FlexibleModule {

    public CaptionTextWidget(JSONObject data) throws JSONException {
        super(data);

        JSONObject item = data.getJSONObject("caption");
        String caption = item.optString("label");
        JSONArray rows = item.getJSONArray("valueItems");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Each row adds a separator, then value, a space and unit. For example, label "Data"
            // with one row {value "2", unit "GB"} gives "Data", separator, "2 GB".
            caption += getLineSeparator() + row.getString("value") + " " + row.getString("unit");
        }
        setDescription2(caption);
    }
}
