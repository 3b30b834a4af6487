/*
 * Drawer layout that builds an EventTracker from XML attributes and registers a
 * DrawerEventListener with itself at construction.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixvoza.vodafone360updates.StyleableAttrs;

public class DrawerLayoutEvent extends DrawerLayout{

    /**
     * The field is package-visible, so other classes in this package can reach it.
     */
    EventTracker eventTracker;

    public DrawerLayoutEvent(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DrawerLayoutEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DrawerLayoutEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Category defaults to "button" and label to "none" when missing or empty, while action
        // may stay null. The attribute indexes are 0 for category, 1 for label and 2 for action.
        String label = null, category = "button", action = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.DrawerLayoutEvent, defStyleAttr, 0);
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
        eventTracker = new EventTracker(category, action, label);

        addDrawerListener(new DrawerEventListener(this));
    }
}
