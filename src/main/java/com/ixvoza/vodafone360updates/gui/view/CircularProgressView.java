/*
 * Shows a circular progress spinner in one of two looks: styled attributes pick the dark or light
 * variant and whether it starts spinning at once. init reads those two flags, then builds a
 * CircleImageView that hosts a CircularProgressDrawable tinted with the catalogue red colour. The
 * hosting view is added as the only child and starts INVISIBLE. startProgress starts the same
 * drawable later when autoStart was false.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.StyleableAttrs;
import com.ixvoza.vodafone360updates.utils.views.CircleImageView;
import com.ixvoza.vodafone360updates.utils.views.CircularProgressDrawable;

public class CircularProgressView extends ViewAnimator {

    CircularProgressDrawable progressDrawable;

    public CircularProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CircularProgressView);

        // Index 0 is the dark flag and index 1 is autoStart, read in the order of the
        // StyleableAttrs.CircularProgressView array; the defaults are light and auto-start.
        boolean isDark = a.getBoolean(0, false);
        boolean autoStart = a.getBoolean(1, true);

        a.recycle();

        int backgroundColor = context.getResources().getColor(R.color.transparent);

        boolean hasShadow;
        int strokeAlpha;

        if (isDark) {
            hasShadow = true;
            strokeAlpha = 255;

            // The dark variant swaps the transparent background for an opaque near-white fill and
            // also draws a shadow and a fully opaque stroke.
            backgroundColor = 0xfffafafa;
        } else {
            hasShadow = false;
            strokeAlpha = 250;
        }

        CircleImageView view = new CircleImageView(context, backgroundColor, 20, hasShadow);

        // Setup progress indicator
        progressDrawable = new CircularProgressDrawable(context, view);
        progressDrawable.setBackgroundColor(backgroundColor);
        view.setImageDrawable(progressDrawable);
        view.setVisibility(View.INVISIBLE);

        addView(view);

        progressDrawable.setAlpha(strokeAlpha);
        // SRC_IN keeps the drawable's alpha and replaces its colour, so the stroke alpha set just
        // above still applies on top of the red tint.
        progressDrawable.setColorFilter(context.getResources().getColor(R.color.catalogue_red), PorterDuff.Mode.SRC_IN);

        if (autoStart) {
            progressDrawable.start();
        }
    }

    public void startProgress() {
        if (progressDrawable != null) {
            progressDrawable.start();
        }
    }
}
