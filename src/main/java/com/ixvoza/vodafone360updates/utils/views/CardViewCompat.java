/*
 * Click tracking settings are read from XML attributes in init, and setLayoutParams applies the
 * pre-Lollipop margin correction. enableVerticalMarginAdjust must be called before the params are
 * set, or the top and bottom margins are not included.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.StyleableAttrs;

/**
 * {@link CardView} that, on pre-Lollipop devices, subtracts its shadow padding from its margins,
 * and reports clicks to an {@link EventTracker}.
 */
public class CardViewCompat extends CardView {

    /**
     * This stays false until enableVerticalMarginAdjust is called, and until then only the left
     * and right margins are corrected.
     */
    private boolean verticalMarginAdjust;
    private EventTracker tracker;
    /**
     * This is set only from the XML attribute, which defaults to true. Instances built in code
     * without attrs keep false and report no clicks.
     */
    private boolean trackClicks;

    public CardViewCompat(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CardViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CardViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        String label = null, category = "button", action = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CardViewCompat, defStyleAttr, 0);
            // Index 0 is the category, 2 the action, 1 the label and 3 click tracking. An empty
            // category becomes "button" and an empty label becomes "none" below.
            category = a.getString(0);
            action = a.getString(2);
            label = a.getString(1);
            trackClicks = a.getBoolean(3, true);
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
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Before Lollipop the card's padding includes the shadow; take it out of the margins.
        if (params instanceof ViewGroup.MarginLayoutParams &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            // The shadow inset is padding minus content padding. With padding 10 and content
            // padding 4, a left margin of 16 becomes 16 - 6 = 10. The params object is changed in
            // place, so passing the same object again subtracts again.
            mlp.leftMargin -= (getPaddingLeft() - getContentPaddingLeft());
            mlp.rightMargin -= (getPaddingRight() - getContentPaddingRight());
            if (verticalMarginAdjust) {
                mlp.bottomMargin -= (getPaddingBottom() - getContentPaddingBottom());
                mlp.topMargin -= (getPaddingTop() - getContentPaddingTop());
            }
        }
        super.setLayoutParams(params);
    }

    public void enableVerticalMarginAdjust() {
        this.verticalMarginAdjust = true;
    }

    @Override
    public boolean performClick() {
        if(trackClicks) {
            tracker.reportLabel();
        }
        return super.performClick();
    }

    public void trackEvent(String category, String action, String label) {
        tracker.setCategoryLabelScreen(category, action, label);
    }

    public void setTrackingName(String action) {
        tracker.setAction(action);
    }
}
