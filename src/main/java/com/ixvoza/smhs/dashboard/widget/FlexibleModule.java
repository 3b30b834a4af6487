/*
 * Holds a title, an HTML description and an optional image URL read from card JSON and renders
 * them into the flexible layout. Subclasses reuse the parent constructor for title and image and
 * then replace the description through setDescription2. preloadImage and createRemoteViews both
 * pass the same URL to getImageUri, so the image can be resolved before rendering.
 */
package com.ixvoza.smhs.dashboard.widget;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;

import org.json.JSONObject;

public class FlexibleModule extends DashboardWidget {

    private String title2;
    private String description2;
    private String imageUrl2;

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getTitle2() {
        return title2;
    }

    public String getDescription2() {
        return description2;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    /**
     * Leaves all three fields null; used when a card is built without JSON.
     */
    protected FlexibleModule() {
    }

    /**
     * A null object leaves all three fields null.
     */
    public FlexibleModule(JSONObject jsonObj) {
        if (jsonObj != null) {
            title2 = jsonObj.optString("title", null);
            // Only an absent title triggers the serviceName fallback, which itself gives an empty
            // string when missing.
            if (title2 == null) {
                title2 = jsonObj.optString("serviceName");
            }
            description2 = jsonObj.optString("description");
            // Unlike description, a missing imageUrl stays null.
            imageUrl2 = jsonObj.optString("imageUrl", null);
        }
    }

    @Override
    public int getLayoutId(com.ixvoza.smhs.widget.DashboardWidget widget) {
        return R.layout.widgets_dashboard_flexible;
    }

    @Override
    public int getIconWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_flexible_icon_width);
    }

    @Override
    public int getIconHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_flexible_icon_height);
    }

    @Override
    public void preloadImage(Context context) {
        getImageUri(context, imageUrl2);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, com.ixvoza.smhs.widget.DashboardWidget widget) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(widget));
        Uri imageUri = getImageUri(context, imageUrl2);
        // When no URI is resolved, the layout's own icon is kept.
        if (imageUri != null) {
            rv.setImageViewUri(R.id.widget_flexible_icon, imageUri);
        }
        rv.setTextViewText(R.id.widget_flexible_name, title2);
        // The description is parsed as HTML, so markup in the card text becomes styled text.
        rv.setTextViewText(R.id.widget_flexible_text, Html.fromHtml(description2));
        return rv;
    }

}
