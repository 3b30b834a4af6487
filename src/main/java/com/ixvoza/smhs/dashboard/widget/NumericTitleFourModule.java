package com.ixvoza.smhs.dashboard.widget;

import org.json.JSONObject;

/**
 * The "numerictitletext4" card: the same icon, title, label/value and update note as
 * {@link NumericTitleTextWidget}, drawn in its layout.
 */
public class NumericTitleFourModule extends NumericTitleTextWidget {

    public NumericTitleFourModule(JSONObject type) {
        super(type);
    }
}
