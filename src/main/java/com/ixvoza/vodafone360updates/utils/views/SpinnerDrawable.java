/*
 * Animates itself without an Animator. start() schedules run() on the drawable's callback after 16
 * ms, and each run turns the 270-degree arc by 6 degrees and redraws. run() reschedules itself
 * only while running is set, so stop() ends the loop by clearing the flag and removing the pending
 * run.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import com.ixvoza.vodafone360updates.R;

/**
 * The app's busy spinner: a turning arc in the brand colour, for ProgressBar.setIndeterminateDrawable.
 */
public class SpinnerDrawable extends Drawable implements Animatable, Runnable {

    private static final long FRAME_DELAY = 16;
    /**
     * 6 degrees every 16 ms makes a full turn in 60 frames, about 0.96 s.
     */
    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float strokeWidth;
    private float rotation;
    private boolean running;

    public SpinnerDrawable(Context context) {
        // 3 dp converted to pixels; for example, density 2 gives 6 px.
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ContextCompat.getColor(context, R.color.vodafone_red));
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(getBounds());
        // Half the stroke lies outside the arc's path, so insetting by the full stroke width keeps
        // the round-capped arc inside the bounds.
        bounds.inset(strokeWidth, strokeWidth);
        canvas.drawArc(bounds, rotation, 270, false, paint);
    }

    @Override
    public void run() {
        // The modulo keeps rotation within 0 to 360.
        rotation = (rotation + DEGREES_PER_FRAME) % 360;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void start() {
        // The guard keeps repeated start() calls from queueing extra runs.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
