/*
 * RecyclerView that configures itself on construction. It reads the divider color, height, start
 * offset and last-divider flag from XML attributes or resource defaults. It then installs a
 * ScaleItemAnimator and a LineItemDecoration built from those values, and refuses layout managers
 * that are not linear.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.StyleableAttrs;

/**
 * Recycler view implementation that includes a {@link LineItemDecoration} as its divider and
 * that only uses a {@link LinearLayoutManager} as its layout manager. This class also customizes
 * the default {@link ItemAnimator}.
 */
public final class CustomRecyclerView extends RecyclerView {

    /**
     * These are static and shared by all instances; each new instance's init reloads them from
     * string resources.
     */
    public static String rootViewName;
    public static String animationContainerName;

    public CustomRecyclerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        int divider, startOffset = 0;
        float height;
        boolean drawLastDivider = true;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomRecyclerView, defStyleAttr, 0);
            // Index 0 is the color, 1 the height, 2 the integer start offset and 3 the
            // last-divider flag. Missing attributes fall back to the divider color resource,
            // R.dimen.one, 0 and true.
            divider = a.getColor(0, context.getResources().getColor(R.color.recycler_view_divider));
            height = a.getDimension(1, context.getResources().getDimension(R.dimen.one));
            startOffset = a.getInteger(2, 0);
            drawLastDivider = a.getBoolean(3, true);
            a.recycle();

        } else {
            divider = context.getResources().getColor(R.color.recycler_view_divider);
            height = context.getResources().getDimension(R.dimen.one);
        }

        rootViewName = context.getString(R.string.custom_view_root);
        animationContainerName = context.getString(R.string.custom_view_animation_container);
        setItemAnimator(new ScaleItemAnimator(this));
        addItemDecoration(new LineItemDecoration(this, divider, height, startOffset, drawLastDivider));
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // GridLayoutManager passes this test because it extends LinearLayoutManager. null fails
        // the instanceof test, so it also throws.
        if (!(layout instanceof LinearLayoutManager)) {
            throw new ClassCastException("You should only use a LinearLayoutManager with CustomRecyclerView.");
        }
        super.setLayoutManager(layout);
    }

}
