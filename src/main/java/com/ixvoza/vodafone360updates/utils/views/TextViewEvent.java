/*
 * A TextView that reports an analytics event on each click, sending its current text as the value.
 * Category and action come from XML, and the category falls back to "button". Unlike the other
 * event views, it sets no default label, since the report uses the text instead.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

public class TextViewEvent extends TextView {

    private EventTracker tracker;

    public TextViewEvent(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public TextViewEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public TextViewEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        String category = null;
        String action = null;
        String label = null;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewEvent, defStyle, 0);
            category = typedArray.getString(0);
            // Index 0 holds the category, 1 the label and 2 the action; the action may stay null.
            action = typedArray.getString(2);
            label = typedArray.getString(1);
            typedArray.recycle();
        }
        if (TextUtils.isEmpty(category)) {
            category = "button";
        }
        tracker = new EventTracker(category, action, label);
    }

    @Override
    public boolean performClick() {
        // The text shown at the moment of the click is sent, before any click listener runs in
        // super.performClick.
        tracker.reportText(getText());
        return super.performClick();
    }
}
