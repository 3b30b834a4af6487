/*
 * Image view drawn on a colored circle background with an optional shadow. On Lollipop and later
 * the shadow is elevation; on older releases it is a painted shadow layer with extra padding and a
 * larger measured size. setBackgroundColor recolors that circle rather than replacing it.
 * Animation start and end are passed on to animationListener when one is set.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;

public class CircleImageView extends AppCompatImageView {

    private Animation.AnimationListener animationListener;
    int borderWidth;

    public CircleImageView(Context context, int color, float radius, boolean shadow) {
        super(context);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Sizes are in pixels: with radius 20 and density 2, the diameter is 80, borderWidth is 7
        // and the shadow drops 3 pixels.
        final int diameter = (int) (radius * density * 2f);
        final int shadowYOffset = (int) (1.75f * density);
        final int shadowXOffset = (int) (0 * density);
        borderWidth = (int) (3.5f  * density);
        ShapeDrawable circle;
        if(!shadow) {
            circle = new ShapeDrawable(new OvalShape());
        }
        else if (supportsElevation()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 4 * density);
        }
        else {
            Shape oval = new CircleShadowShape(this, borderWidth, diameter);
            circle = new ShapeDrawable(oval);
            // setShadowLayer on shapes needs a software layer on these releases. The padding keeps
            // the image inside the border.
            ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, circle.getPaint());
            // Translucent black shadow
            circle.getPaint().setShadowLayer(borderWidth, shadowXOffset, shadowYOffset,
                    0x1E000000);
            setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        }
        circle.getPaint().setColor(color);
        setBackgroundDrawable(circle);
    }

    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!supportsElevation()) {
            // Before Lollipop this adds borderWidth on every side, whether or not a shadow was
            // asked for. With borderWidth 7, a measured 80 becomes 94.
            setMeasuredDimension(getMeasuredWidth() + (borderWidth * 2),
                    getMeasuredHeight() + (borderWidth * 2));
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if(animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if(animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Any other background leaves this call with no effect.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint()
                    .setColor(color);
        }
    }
}
