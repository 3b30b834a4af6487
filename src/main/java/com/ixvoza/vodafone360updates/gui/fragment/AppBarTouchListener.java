/*
 * Touch listener that, whenever the touched view is already scrolled to its top, tells the app
 * bar's coordinator behavior that nested scrolling has stopped, so the app bar can settle.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;

class AppBarTouchListener implements View.OnTouchListener {
    final ApplicationDetails details;

    final CoordinatorLayout.Behavior behavior;

    final CoordinatorLayout layout;

    final AppBarLayout appBarLayout;
    AppBarTouchListener(ApplicationDetails details, CoordinatorLayout.Behavior behavior, CoordinatorLayout layout, AppBarLayout appBarLayout){
        this.details = details;
        this.behavior = behavior;
        this.layout = layout;
        this.appBarLayout = appBarLayout;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // canScrollVertically(-1) is false only at the top edge. The cast requires behavior to be
        // an AppBarLayout.Behavior.
        if (!v.canScrollVertically(-1) && behavior != null) {
            ((AppBarLayout.Behavior) behavior).onStopNestedScroll(layout, appBarLayout, appBarLayout);
        }
        // Returning false leaves the touch unconsumed, so the view still scrolls normally.
        return false;
    }
}
