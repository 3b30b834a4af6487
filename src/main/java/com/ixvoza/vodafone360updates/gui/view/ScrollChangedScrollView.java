/*
 * ScrollView that reports every change of its scroll offset to at most one listener, passing
 * itself so the listener can read the current position.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollChangedScrollView extends ScrollView {

    private OnScrollChangedListener listener;

    public ScrollChangedScrollView(Context context) {
        super(context);
    }    
    
    public ScrollChangedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }   
    
    public ScrollChangedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }       

    /**
     * A later call replaces the listener, and null stops the reports.
     */
    public final void setOnScrollChangedListener(final OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs before the superclass handles the change and gets only the view, not
        // the offsets.
        if (listener != null) {
            listener.onScrolled(this);
        }
        
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
