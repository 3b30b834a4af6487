/*
 * Image view that can reveal its drawable from left to right and draws a white, centered line of
 * text on top. startAnimation arms the reveal. Each onDraw then clips the canvas to the fraction
 * of the duration that has passed and invalidates itself. When time runs out, it calls the clip
 * listener once and draws unclipped from then on.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView that clips and shows a text on top of drawable.
 */
public class ClipTextImageView extends ImageView {
    private String text = "";
    private Paint textPaint;
    private Rect clipBounds = new Rect();
    /**
     * startTime is -1 while the reveal is armed and is set from uptimeMillis on the first frame.
     * The reveal therefore starts when drawing starts, not when startAnimation is called.
     */
    private long startTime, endTime;
    private int duration;
    private boolean animating = false;
    private ActionCallback clipListener;
    /**
     * -1 means not yet computed. The center is taken on the first draw with text and kept
     * afterwards, so later size changes do not move it.
     */
    private int textX = -1, textY = -1;

    public ClipTextImageView(Context context) {
        super(context);
        initPaint();
    }

    public ClipTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ClipTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public ClipTextImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        // Text color
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        // Text size: 14dp in pixels
        float textSize = 14 * 1.0f;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize,
                getResources().getDisplayMetrics());

        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Text alignment
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Smooth text
        textPaint.setLinearText(true);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animating) {
            if(startTime == -1) {
                startTime = SystemClock.uptimeMillis();
                endTime = startTime + duration;
            }
            canvas.getClipBounds(clipBounds);
            long currentTime = SystemClock.uptimeMillis();
            if (currentTime < endTime) {
                int elapsed = (int) (currentTime - startTime);
                // Width grows with elapsed time: with duration 1000, 250 ms elapsed and a
                // 400-pixel clip, the width is 100 pixels. With duration 0 the first frame already
                // ends the animation, so this division is never reached.
                int newWidth = Math.round((elapsed / (duration * 1.0f)) * clipBounds.width());
                clipBounds.right = clipBounds.left + newWidth;
                canvas.clipRect(clipBounds);
            } else {
                animating = false;
                if(clipListener != null) {
                    clipListener.onAction();
                }
            }
        }
        super.onDraw(canvas);
        // text must not be null; an empty string skips drawing it.
        if(!text.isEmpty()) {
            if(textX == -1) {
                textX = getWidth() / 2;
            }
            if(textY == -1) {
                textY = getHeight() / 2;
            }
            // Because of the CENTER alignment, textX is the center of the text and textY is its
            // baseline.
            canvas.drawText(text, textX, textY, textPaint);
        }
        if(animating) {
            invalidate();
        }
    }

    /**
     * This stores the text only; it appears on the next redraw.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setTextY(int y) {
        this.textY = y;
    }

    public void startAnimation(int duration) {
        animating = true;
        startTime = -1;
        this.duration = duration;
        invalidate();
    }

    public void setClipListener(ActionCallback clipListener) {
        this.clipListener = clipListener;
    }

}
