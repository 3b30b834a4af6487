/*
 * Turns database rows into dashboard widgets. parseLayout chooses a widget class from the LayoutID
 * text and builds it from the LayoutData JSON; populateFields then copies row columns onto it, and
 * createModule finishes by preloading its image and attaching components. Failures in createModule
 * and parseLayout end in an ErrorModule instead of an exception, so their callers get a widget
 * back.
 */
package com.ixvoza.smhs.module;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.smhs.database.CursorReader;
import com.ixvoza.smhs.database.ImageTitleGaugeKeys;
import com.ixvoza.smhs.dashboard.widget.CaptionTextWidget;
import com.ixvoza.smhs.dashboard.widget.CaptionTitleModule;
import com.ixvoza.smhs.dashboard.widget.CaptionValueModule;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.dashboard.widget.ErrorModule;
import com.ixvoza.smhs.dashboard.widget.FlexibleModule;
import com.ixvoza.smhs.dashboard.widget.FullImageModule;
import com.ixvoza.smhs.dashboard.widget.GaugeModule;
import com.ixvoza.smhs.dashboard.widget.ImageTitleTextModule;
import com.ixvoza.smhs.dashboard.widget.ImageTitleTextV2Module;
import com.ixvoza.smhs.dashboard.widget.NumericTitleFourModule;
import com.ixvoza.smhs.dashboard.widget.NumericTitleTextWidget;
import com.ixvoza.smhs.dashboard.widget.SimpleTextWidget;
import com.ixvoza.smhs.dashboard.widget.Top4AppsModule;
import com.ixvoza.smhs.dashboard.widget.VideoWidget;
import com.ixvoza.smhs.support.Logger;

import org.json.JSONObject;

public class ModuleFactory {

    /**
     * Builds a plain widget holding only the row fields, without parsing LayoutData or loading
     * images.
     */
    public static DashboardWidget fromRow(CursorReader cursor) {
        DashboardWidget widget = new DashboardWidget();
        populateFields(widget, cursor);
        return widget;
    }

    /**
     * Fields are copied before preloadImage and attachComponent run. Any exception in these steps
     * yields a fresh ErrorModule with only its default fields, so none of the row's values survive
     * on it.
     */
    public static DashboardWidget createModule(Context context, CursorReader cursor) {
        DashboardWidget widget = null;
        try {
            String layoutId = cursor.getString("LayoutID");
            widget = parseLayout(cursor.getString("LayoutData"), layoutId);
            populateFields(widget, cursor);
            widget.preloadImage(context);
            widget.attachComponent(context);
        } catch (Exception ex) {
            Logger.logExceptionWithMessage(ex, "+++++++++++createModuleItem++++++++++++");
            widget = new ErrorModule();
        }

        return widget;
    }

    /**
     * Copies the row's columns onto the widget through its setters; the column each setter reads
     * is fixed here, for example setUrl receives LayoutID and setSource receives LayoutData.
     */
    protected static void populateFields(DashboardWidget widget, CursorReader cursor) {

        widget.setUrl(cursor.getString("LayoutID"));
        widget.setSource(cursor.getString("LayoutData"));
        widget.setVisible(cursor.getBoolean("isError"));

        widget.setActionType(cursor.getString("type"));
        widget.setActionTarget(cursor.getString("url"));

        widget.setClickable(cursor.getBoolean("isMyServices"));
        widget.setTitle(cursor.getString("category"));
        widget.setImageUrl(cursor.getString("translationsFetchApp"));
        widget.setDescription(cursor.getString("translationsLaunchApp"));
        widget.setSubtitle(cursor.getString("translationsGotoApp"));
        widget.setKey(cursor.getString("ModuleID"));
        widget.setCategory(cursor.getString("FetchUrl"));
        widget.setTag(cursor.getString("ActionUrl"));
        widget.setJsonData(cursor.getString("extra"));
        widget.setRules(cursor.getString("Conditions"));
        widget.setPriority(cursor.getInt("InsertionOrder"));
        widget.setCreatedAt(cursor.getLong("InsertionTime"));
        widget.setHidden(cursor.getBoolean("newdash"));
        widget.setExtraInfo(cursor.getString("etag"));
        widget.setExpiresAt(cursor.getLong("expireTime"));
        widget.setErrorCode(cursor.getString("status"));
    }

    /**
     * An empty or null layoutData gives an ErrorModule with its default error fields, and an
     * unknown layoutId gives an ErrorModule built from the parsed JSON. Any exception, such as
     * malformed JSON, a constructor missing a required key or a null layoutId, also yields an
     * ErrorModule built from raw, which is still null when the JSON itself failed to parse.
     */
    public static DashboardWidget parseLayout(String layoutData, String layoutId) {
        DashboardWidget widget;
        // Declared outside the try so the catch can pass whatever was parsed, or null, to the
        // error card.
        JSONObject raw = null;

        try {
            if (TextUtils.isEmpty(layoutData)) {
                widget = new ErrorModule();
            } else {
                raw = new JSONObject(layoutData);
                // Example: layoutId gaugesvalues2 with
                // {"captionValue":{"title":"Balance","value":"5"}} gives a CaptionValueModule
                // whose description is Balance, separator, 5.
                if (layoutId.equals("fourslots")) {
                    widget = new Top4AppsModule(raw);
                } else if (layoutId.equals("numerictitletext1")) {
                    widget = new NumericTitleTextWidget(raw);
                } else if (layoutId.equals("gaugesvalues1")) {
                    widget = new CaptionTitleModule(raw);
                } else if (layoutId.equals("gaugesvalues2")) {
                    widget = new CaptionValueModule(raw);
                } else if (layoutId.equals("twovalues1")) {
                    widget = new CaptionTextWidget(raw);
                } else if (layoutId.equals("imagetitletext1")) {
                    widget = new ImageTitleTextModule(raw);
                } else if (layoutId.equals("fullimage1")) {
                    widget = new FullImageModule(raw);
                } else if (layoutId.equals("imagetitletext2")) {
                    widget = new ImageTitleTextV2Module(raw);
                } else if (layoutId.equals("numerictitletext2")) {
                    widget = new SimpleTextWidget(raw);
                } else if (layoutId.equals("numerictitletext4")) {
                    widget = new NumericTitleFourModule(raw);
                } else if (layoutId.equals("video1")) {
                    widget = new VideoWidget(raw);
                } else if (layoutId.equals(ImageTitleGaugeKeys.imageTitleGaugeKey)) {
                    widget = new GaugeModule(raw);
                } else if (layoutId.equals("flexible")) {
                    widget = new FlexibleModule(raw);
                } else {
                    widget = new ErrorModule(raw);
                }
            }
        } catch (Exception e) {
            widget = new ErrorModule(raw);
        }

        return widget;
    }

}
