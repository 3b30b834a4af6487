package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The turning arc of CircularProgressView, drawn on a disc of the background colour. The view
 * that shows it stays hidden until start().
 */
public class CircularProgressDrawable extends SpinnerDrawable {

    private final View parent;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressDrawable(Context context, View parent) {
        super(context);
        this.parent = parent;
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Colour 0 is fully transparent, so no disc shows until setBackgroundColor is called.
        backgroundPaint.setColor(0);
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(),
                Math.min(getBounds().width(), getBounds().height()) / 2f, backgroundPaint);
        super.draw(canvas);
    }

    @Override
    public void start() {
        // The view is shown before spinning starts. stop() does not hide it again.
        parent.setVisibility(View.VISIBLE);
        super.start();
    }
}
