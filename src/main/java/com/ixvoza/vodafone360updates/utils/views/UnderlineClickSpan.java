package com.ixvoza.vodafone360updates.utils.views;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link inside a text: drawn underlined in the link colour. flags is a Typeface style
 * (Typeface.BOLD etc.) for the link text, 0 for the text's own.
 */
public abstract class UnderlineClickSpan extends ClickableSpan {

    protected final int textColor;
    protected final int linkColor;
    protected final int flags;
    protected final boolean clickable;

    public UnderlineClickSpan(int textColor, int linkColor, int flags, boolean clickable) {
        this.textColor = textColor;
        this.linkColor = linkColor;
        this.flags = flags;
        this.clickable = clickable;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(true);
        if (flags != 0) {
            ds.setTypeface(Typeface.create(ds.getTypeface(), flags));
        }
    }
}
