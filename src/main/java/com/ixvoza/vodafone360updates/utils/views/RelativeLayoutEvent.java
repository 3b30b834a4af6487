/*
 * A RelativeLayout that reports an analytics event each time it is clicked. The constructors read
 * category, label and action from XML into an EventTracker, with defaults for a missing category
 * or label. performClick sends the label before running the normal click handling. Setters change
 * the tracker's fields for later clicks.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixvoza.vodafone360updates.R;

public class RelativeLayoutEvent extends RelativeLayout {

    private EventTracker tracker;

    public RelativeLayoutEvent(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RelativeLayoutEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RelativeLayoutEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RelativeLayoutEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Unlike the three-argument constructor, this one passes defStyleAttr on to the attribute
        // lookup.
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        String label = null;
        String category = null;
        String action = null;
        if (attrs != null) {
            // Index 0 holds the category, 1 the label and 2 the action.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutEvent, defStyle, 0);
            category = typedArray.getString(0);
            action = typedArray.getString(2);
            label = typedArray.getString(1);
            typedArray.recycle();
        }
        // An empty or missing category becomes "button" and an empty or missing label becomes
        // "none"; the action stays null if it is not given.
        if (TextUtils.isEmpty(category)) {
            category = "button";
        }
        if (TextUtils.isEmpty(label)) {
            label = "none";
        }
        tracker = new EventTracker(category, action, label);
    }

    @Override
    public boolean performClick() {
        // The event is sent before super.performClick, so it goes out before any click listener
        // runs.
        tracker.reportLabel();
        return super.performClick();
    }

    /**
     * A label set here replaces the "none" default and is used from the next click on.
     */
    public void setLabel(String label) {
        tracker.setLabel(label);
    }

    public void setAction(String action) {
        tracker.setAction(action);
    }

    public void setCategoryAndLabel(String category, String label) {
        tracker.setCategory(category);
        tracker.setLabel(label);
    }
}
