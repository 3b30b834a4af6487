/*
 * Image view that reports every click through an EventTracker before normal click handling. The
 * tracker's category, action and label come from XML attributes, with "button" and "none" as
 * fallbacks. setTrackingDetail and trackEvent can change them later.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvoza.vodafone360updates.StyleableAttrs;

public class ImageViewEvent extends ImageView{

    private EventTracker tracker;

    public ImageViewEvent(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ImageViewEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ImageViewEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ImageViewEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // defStyleRes reaches the superclass only; the attribute lookup uses a zero style
        // resource.
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        String label = null, category = "button", action = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ImageViewEvent, defStyleAttr, 0);
            category = a.getString(0);
            action = a.getString(2);
            label = a.getString(1);
            a.recycle();
        }
        if(TextUtils.isEmpty(category)) {
            category = "button";
        }
        if(TextUtils.isEmpty(label)) {
            label = "none";
        }
        tracker = new EventTracker(category, action, label);
    }

    @Override
    public boolean performClick() {
        // No null check is used because every constructor calls init, and init creates the tracker
        // on every path.
        tracker.reportLabel();
        return super.performClick();
    }

    public void setTrackingDetail(String detail) {
        // This replaces only the label; category and action keep their values.
        tracker.setLabel(detail);
    }

    public void trackEvent(String category, String action, String label) {
        tracker.setCategoryLabelScreen(category, action, label);
    }

}
