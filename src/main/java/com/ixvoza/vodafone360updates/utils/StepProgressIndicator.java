/*
 * A LinearLayout that shows a row or column of step markers, one ImageView per step. The marker at
 * selectedIndex uses the active drawable and the rest use the inactive one. Steps are built once
 * in the attribute-set constructor; the plain constructor leaves count 0 and no drawables, so it
 * shows nothing.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.vodafone360updates.R;

import java.util.Vector;

public class StepProgressIndicator extends LinearLayout {
    private int selectedIndex;
    private int stepCount;
    private int stepSpacing;
    private Drawable inactiveDrawable;
    private Drawable activeDrawable;
    /**
     * Step views, in the order they were added to the layout.
     */
    private Vector stepViews;

    public StepProgressIndicator(Context context) {
        super(context);
        this.selectedIndex = 0;
        this.stepCount = 0;
        this.stepSpacing = 0;
        this.inactiveDrawable = null;
        this.activeDrawable = null;
        this.stepViews = new Vector();
    }

    public StepProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read by position 0 to 3 of the styleable: count, spacing, inactive drawable and active
        // drawable. A missing attribute gives 0 or null.
        TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.StepProgressIndicator);
        this.selectedIndex = 0;
        this.stepCount = attributes.getInt(0, 0);
        this.stepSpacing = attributes.getDimensionPixelSize(1, 0);
        this.inactiveDrawable = attributes.getDrawable(2);
        this.activeDrawable = attributes.getDrawable(3);
        // Recycled after all four values have been copied out and before buildSteps runs.
        attributes.recycle();
        this.stepViews = new Vector();
        this.buildSteps();
    }

    private void buildSteps() {
        int i;
        Drawable drawable;
        Drawable nextDrawable = this.inactiveDrawable;
        // Both drawables are required; if either is null, no step views are added.
        if(this.inactiveDrawable != null && this.activeDrawable != null)
        {
            for(i = 0; i < this.stepCount; ++i)
            {
                if(i == this.selectedIndex)
                {
                    drawable = this.activeDrawable;
                }
                else
                {
                    drawable = this.inactiveDrawable;
                }
                ImageView view = new ImageView(super.getContext());
                // super(context, attrs) has already applied any XML orientation, so it is honoured
                // here. 0 is horizontal.
                int orientation = super.getOrientation();
                // -2 is WRAP_CONTENT. Spacing follows every marker, including the last: with 3
                // steps and 8 px horizontal spacing, each marker gets an 8 px right margin and the
                // first one is active.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                if(orientation == 0)
                {
                    params.setMargins(0, 0, this.stepSpacing, 0);
                }
                else
                {
                    params.setMargins(0, 0, 0, this.stepSpacing);
                }

                view.setLayoutParams(params);
                view.setImageDrawable(drawable);
                super.addView(view);
                this.stepViews.addElement(view);
            }
        }
    }
}
