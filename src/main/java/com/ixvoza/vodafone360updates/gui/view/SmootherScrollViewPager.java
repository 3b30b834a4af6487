/*
 * A ViewPager that swaps in its own PagerScroller when it is built. Both constructors run
 * replaceScroller, which uses reflection to overwrite the private mScroller field of ViewPager. If
 * the field lookup or the assignment fails, it logs a warning and the exception, and the pager
 * keeps its default scroller.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.lang.reflect.Field;

public class SmootherScrollViewPager extends ViewPager {
    /**
     * Null when the field lookup throws before the assignment, so code using it must check for
     * null.
     */
    protected PagerScroller scroller;

    public SmootherScrollViewPager(Context context) {
        super(context);

        replaceScroller();
    }

    public SmootherScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        replaceScroller();
    }

    private void replaceScroller() {
        try {
            // Looks up the field on ViewPager.class itself, since getDeclaredField does not search
            // superclasses and this runtime class declares no such field.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            scroller = new PagerScroller(this, getContext());
            mScroller.set(this, scroller);
        } catch (Exception e) {
            logWarning("Error changing view pager scroll. Use default scroller.");
            logException(e);
        }
    }
    
    private static void logWarning(String warning) {
        Logger.log("SmootherScrollViewPager: " + warning);
    }

    private static void logException(Exception e) {
        Logger.log(e);
    }
}
