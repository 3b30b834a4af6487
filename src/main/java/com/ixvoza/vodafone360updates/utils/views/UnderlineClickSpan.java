package com.ixvoza.vodafone360updates.utils.views;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link inside a text: drawn underlined in the link colour while it can be clicked, and in the
 * text's own colour otherwise. Typeface style flags (e.g. Typeface.BOLD) apply when not 0.
 */
public abstract class UnderlineClickSpan extends ClickableSpan {

    private final int textColor;
    private final int linkColor;
    private final int flags;
    private final boolean clickable;

    public UnderlineClickSpan(int textColor, int linkColor, int flags, boolean clickable) {
        this.textColor = textColor;
        this.linkColor = linkColor;
        this.flags = flags;
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(clickable ? linkColor : textColor);
        // The span is underlined even when it is not clickable; only the colour shows the
        // difference.
        ds.setUnderlineText(true);
        // A flags value of 0 leaves the typeface as it is, so Typeface.NORMAL (0) cannot be forced
        // here.
        if (flags != 0) {
            ds.setTypeface(Typeface.defaultFromStyle(flags));
        }
    }
}
