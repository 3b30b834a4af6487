/*
 * Checks each tap before LinkMovementMethod handles it. The touch point is mapped to a character
 * offset, and the event is consumed when the first UnderlineClickSpan at that offset is not
 * clickable. Every other event goes on to the standard link handling.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the links of a text be tapped, leaving out the UnderlineClickSpans that are not clickable:
 * a tap on them does nothing.
 */
public class ClickableSpanMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are relative to the view, so the padding is subtracted and the
            // scroll added to get the point in the layout's text space.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                UnderlineClickSpan[] spans = buffer.getSpans(offset, offset, UnderlineClickSpan.class);
                // Only the first span at the offset decides. Consuming both DOWN and UP keeps the
                // base class from firing the click.
                if (spans.length > 0 && !spans[0].isClickable()) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
