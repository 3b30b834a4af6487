/*
 * Button that reports clicks to an EventTracker before normal click handling. Each constructor
 * creates the tracker from the string "button" and sets its action and label from XML attributes.
 * setTrackedText and trackEvent can change them later. A click reports the label when one is set,
 * otherwise the button's current text.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixvoza.vodafone360updates.StyleableAttrs;

public class ButtonEvent extends Button {
    private EventTracker tracker;

    public ButtonEvent(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ButtonEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ButtonEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ButtonEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // defStyleRes reaches the superclass only; the attribute lookup uses defStyleAttr with a
        // zero style resource.
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        tracker = new EventTracker("button");
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ButtonEvent, defStyleAttr, 0);
            // Styleable index 1 holds the action and index 0 the label. Without attrs, neither is
            // set.
            String action = a.getString(1);
            String label = a.getString(0);
            a.recycle();

            tracker.setAction(action);
            tracker.setLabel(label);
        }
    }

    @Override
    public boolean performClick() {
        if (tracker != null) {
            // An empty or null label falls back to the visible text, so buttons without a label
            // are still reported by what they show.
            if(!TextUtils.isEmpty(tracker.getLabel())) {
                tracker.reportLabel();
            } else {
                tracker.reportText(getText());
            }
        }
        return super.performClick();
    }

    /**
     * This changes only the text and the action; category, label and screen keep their previous
     * values.
     */
    public void setTrackedText(CharSequence text, String action) {
        super.setText(text);
        if (tracker != null) {
            tracker.setAction(action);
        }
    }

    public void setTrackedText(CharSequence text, String action, String category, String label) {
        // The screen is passed as null.
        setTrackedText(text, action, category, label, null);
    }

    public void setTrackedText(CharSequence text, String action, String category, String label, String screen) {
        super.setText(text);
        if (tracker != null) {
            tracker.setCategory(category);
            tracker.setAction(action);
            tracker.setLabel(label);
            tracker.setScreen(screen);
        }
    }

    public void trackEvent(String category, String action, String label) {
        if(tracker != null) {
            tracker.setCategoryLabelScreen(category, action, label);
        }
    }
}
