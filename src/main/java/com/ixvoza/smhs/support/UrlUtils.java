/*
 * Builds sized image URLs and produces random long ids; getTimestamp returns randomId for a
 * widget's key.
 */
package com.ixvoza.smhs.support;

import android.text.TextUtils;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;

public class UrlUtils {

    public static String buildImageUrl(String uri, int width, int height, String uiTarget) {
        String builtUrl = null;
        if (!TextUtils.isEmpty(uri)) {
            StringBuffer url = new StringBuffer(uri);
            url.append(uri.contains("?") ? '&' : '?').append("width=").append(width).append("&height=").append(height);
            if ("blinkfeed".equals(uiTarget)) {
                url.append("&blinkFeed=true");
            }
            Logger.info("Image Url is %s", url.toString());
            builtUrl = url.toString();
        }
        return builtUrl;
    }

    public static final long getTimestamp(DashboardWidget widget) {
        return randomId(widget.getKey());
    }

    public static final long randomId(String key) {
        // Math.random() lies in [0, 1), so the rounded result lies between 0 and Long.MAX_VALUE.
        return Math.round(Math.random() * Long.MAX_VALUE);
    }
}
