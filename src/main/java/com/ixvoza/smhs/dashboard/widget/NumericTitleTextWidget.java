/*
 * Shows a widget with a title, an icon, a label beside a value, and an update line, all read once
 * from JSON in the constructor. createRemoteViews puts them into the numerictitletext1 layout, and
 * preloadImage resolves the icon at the sizes given by the dimension resources.
 */
package com.ixvoza.smhs.dashboard.widget;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NumericTitleTextWidget extends DashboardWidget {

    /**
     * These fields are separate from the same-named base fields, so the base getTitle and
     * getImageUrl do not return them.
     */
    private String imageUrl;
    private String title;
    private String label;
    private String value;
    private String updateInfo;

    public NumericTitleTextWidget(JSONObject type) {
        // A missing "title" falls back to "serviceName", and that gives "" when it is missing too.
        title = type.optString("title", null);
        if (title == null) {
            title = type.optString("serviceName");
        }
        imageUrl = type.optString("imageUrl", null);
        // The label is trimmed and given one trailing space, which separates it from the value
        // shown next to it.
        label = type.optString("label").trim() + " ";
        value = type.optString("value");
        try {
            // A missing or non-object "expanded" leaves the update line empty instead of failing
            // the constructor.
            updateInfo = type.getJSONObject("expanded").optString("updateInfo");
        } catch (JSONException ex) {
            updateInfo = "";
        }
    }

    @Override
    public int getLayoutId(com.ixvoza.smhs.widget.DashboardWidget spec) {
        return R.layout.widgets_dashboard_numerictitletext1;
    }

    @Override
    public int getIconWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_numerictitletext1_icon_width);
    }

    @Override
    public int getIconHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_numerictitletext1_icon_height);

    }

    @Override
    public void preloadImage(Context context) {
        // Resolves the icon at layout size only for its side effect, and the returned URI is
        // dropped.
        getImageUri(context, imageUrl);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, com.ixvoza.smhs.widget.DashboardWidget spec) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(spec));
        Uri res = getImageUri(context, imageUrl);
        // With no imageUrl, the layout keeps whatever its icon view already shows.
        if (res != null) {
            rv.setImageViewUri(R.id.widget_numerictitletext1_icon, res);
        }
        rv.setTextViewText(R.id.widget_numerictitletext1_name, title);
        rv.setTextViewText(R.id.widget_numerictitletext1_label, label);
        rv.setTextViewText(R.id.widget_numerictitletext1_value, value);
        rv.setTextViewText(R.id.widget_numerictitletext1_updateinfo, updateInfo);
        return rv;
    }
}
