/*
 * A ScrollView that passes each scroll position change to a ScrollListener set by the caller. The
 * listener is told before the base handling runs.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollChangedScrollView extends ScrollView {

    /**
     * At most one listener is held; setting a new one replaces the old one.
     */
    private ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public ScrollChangedScrollView(Context context) {
        super(context);
    }

    public ScrollChangedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollChangedScrollView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // scrollListener stays null until setScrollListener is called.
        if (scrollListener != null) {
            // The listener receives this view with the new and old horizontal and vertical scroll
            // offsets, before super runs.
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
