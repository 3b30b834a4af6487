/*
 * Renders a card that shows only one image, taken from the imageUrl field of the card JSON and
 * sized by the full-image dimensions; preloadImage resolves the same URL ahead of
 * createRemoteViews.
 */
package com.ixvoza.smhs.dashboard.widget;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;

import org.json.JSONObject;

public class FullImageModule extends DashboardWidget {

    private String imageUrl3;

    public String getImageUrl3() {
        return imageUrl3;
    }

    /**
     * cardData must not be null; a missing imageUrl becomes an empty string rather than null,
     * unlike the flexible card.
     */
    public FullImageModule(JSONObject cardData) {
        imageUrl3 = cardData.optString("imageUrl");
    }

    @Override
    public int getLayoutId(com.ixvoza.smhs.widget.DashboardWidget widget) {
        return R.layout.widgets_dashboard_fullimage;
    }

    @Override
    public int getIconWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_fullimage_image_width);
    }

    @Override
    public int getIconHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_fullimage_image_height);
    }

    @Override
    public void preloadImage(Context context) {
        getImageUri(context, imageUrl3);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, com.ixvoza.smhs.widget.DashboardWidget widget) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(widget));
        Uri imageUri = getImageUri(context, imageUrl3);
        // No text is set here; if the URI cannot be resolved, the layout's default image stays.
        if (imageUri != null) {
            rv.setImageViewUri(R.id.widget_fullimage_image, imageUri);
        }
        return rv;
    }

}
