/*
 * Renders a fallback card with the error icon and a generic title, with body text chosen by the
 * error code. The no-argument constructor fills default fields for a card built without JSON; the
 * JSON constructor only reads the flexible title, description and image, which createRemoteViews
 * does not use.
 */
package com.ixvoza.smhs.dashboard.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;

import org.json.JSONObject;

public class ErrorModule extends FlexibleModule {

    public ErrorModule() {
        setErrorCode("error_general");
        setActionType("LOCAL");
        setClickable(false);
        setTitle("normal");
        setCreatedAt(System.currentTimeMillis());
    }

    public ErrorModule(JSONObject cardData) {
        super(cardData);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, com.ixvoza.smhs.widget.DashboardWidget widget) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(widget));
        rv.setImageViewResource(R.id.widget_flexible_icon, R.drawable.dashboard_error);

        // Only error_unauthorized changes the body text; the title resource is the same in both
        // branches.
        int strTitle , strText;
        if ("error_unauthorized".equals(getErrorCode())) {
            strTitle = R.string.genericerrorstatus_layout_nodata_title;
            strText = R.string.wifierrorstatus_layout_nodata_text;
        } else {
            strTitle = R.string.genericerrorstatus_layout_nodata_title;
            strText = R.string.genericerrorstatus_layout_nodata_text;
        }
        rv.setTextViewText(R.id.widget_flexible_name, context.getString(strTitle));
        // getText keeps any styling in the string resource, unlike the getString used for the
        // title.
        rv.setTextViewText(R.id.widget_flexible_text, context.getText(strText));
        return rv;
    }

}
