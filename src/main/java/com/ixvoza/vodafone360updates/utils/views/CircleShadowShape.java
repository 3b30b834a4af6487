/*
 * Draws a circle with a soft ring around it, used as the oval shape for a CircleImageView. The
 * constructor stores the border width on the owning view and builds a radial gradient paint from
 * it. Each draw then paints a larger shadow circle and a smaller fill circle over it, both centred
 * in the owner.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

class CircleShadowShape extends OvalShape {
    final CircleImageView owner;
    private Paint shadowPaint = new Paint();
    private int diameter;
    private RadialGradient shadowGradient;

    public CircleShadowShape(CircleImageView panel, int borderWidth, int diameter) {
        super();
        this.owner = panel;
        // The border width is stored on the owner, not here, so draw reads the owner's current
        // value.
        this.owner.borderWidth = borderWidth;
        this.diameter = diameter;
        // The gradient runs from the first listed color to transparent over a radius of
        // borderWidth, centred at half the diameter; integer division makes a diameter of 41 give
        // centre 20.
        shadowGradient = new RadialGradient(this.diameter / 2, this.diameter / 2, this.owner.borderWidth, new int[]{0x3d000000, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        shadowPaint.setShader(shadowGradient);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        final int viewWidth = owner.getWidth();
        final int viewHeight = owner.getHeight();
        // The shadow is drawn first so the fill circle covers its inner part, leaving only a ring
        // of borderWidth; with diameter 40 and border 4 the radii are 24 and 20.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2 + owner.borderWidth), shadowPaint);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2), paint);
    }
}
