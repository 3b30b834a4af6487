/*
 * Renders a card with an icon, a title and a three-step gauge whose level picks both the gauge
 * drawable and which of three text views shows the HTML text. The JSON constructor reads title,
 * text, level and image URL from the card; preloadImage and createRemoteViews resolve the same
 * image URL through getImageUri.
 */
package com.ixvoza.smhs.dashboard.widget;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;

import java.util.Locale;

import org.json.JSONObject;

public class GaugeModule extends DashboardWidget {

    private String title3;
    private String text;
    /**
     * Set by the JSON constructor from the level text, so it is non-null after that constructor
     * returns.
     */
    private GaugeLevel level;
    private String imageUrl4;

    protected GaugeModule() {
    }

    public GaugeModule(JSONObject cardData) {
        title3 = cardData.optString("title", null);
        // Only an absent title falls back to serviceName, which gives an empty string if also
        // missing.
        if (title3 == null) {
            title3 = cardData.optString("serviceName");
        }
        text = cardData.optString("text");
        // A missing level defaults to LOW; upper-casing with Locale.US turns "medium" into MEDIUM
        // on any device locale, and an unknown value such as "critical" makes valueOf throw
        // IllegalArgumentException, which the factory turns into an error card.
        level = GaugeLevel.valueOf(cardData.optString("level", "LOW").toUpperCase(Locale.US));
        // Stays null when absent, unlike text, which defaults to an empty string.
        imageUrl4 = cardData.optString("imageUrl", null);
    }

    @Override
    public int getLayoutId(com.ixvoza.smhs.widget.DashboardWidget widget) {
        return R.layout.widgets_dashboard_imagetitlegauge;
    }

    @Override
    public int getIconWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_imagetitlegauge_icon_width);
    }

    @Override
    public int getIconHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_imagetitlegauge_icon_height);
    }

    @Override
    public void preloadImage(Context context) {
        getImageUri(context, imageUrl4);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, com.ixvoza.smhs.widget.DashboardWidget widget) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(widget));
        Uri imageUri = getImageUri(context, imageUrl4);
        if (imageUri != null) {
            rv.setImageViewUri(R.id.widget_imagetitlegauge_icon, imageUri);
        }
        rv.setTextViewText(R.id.widget_imagetitlegauge_name, title3);
        // Each case sets all three text visibilities so that exactly one text view shows whatever
        // the layout's defaults are, and the text goes only into that visible view.
        switch (level) {
            case HIGH:
                rv.setImageViewResource(R.id.widget_imagetitlegauge_gauge, R.drawable.gauge_high);
                rv.setTextViewText(R.id.widget_imagetitlegauge_text_high, Html.fromHtml(text));
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_low, View.GONE);
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_mid, View.GONE);
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_high, View.VISIBLE);
                break;
            case MEDIUM:
                rv.setImageViewResource(R.id.widget_imagetitlegauge_gauge, R.drawable.gauge_medium);
                rv.setTextViewText(R.id.widget_imagetitlegauge_text_mid, Html.fromHtml(text));
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_low, View.GONE);
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_mid, View.VISIBLE);
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_high, View.GONE);
                break;
            case LOW:
            default:
                rv.setImageViewResource(R.id.widget_imagetitlegauge_gauge, R.drawable.gauge_low);
                rv.setTextViewText(R.id.widget_imagetitlegauge_text_low, Html.fromHtml(text));
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_low, View.VISIBLE);
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_mid, View.GONE);
                rv.setViewVisibility(R.id.widget_imagetitlegauge_text_high, View.GONE);
        }
        return rv;
    }

}
