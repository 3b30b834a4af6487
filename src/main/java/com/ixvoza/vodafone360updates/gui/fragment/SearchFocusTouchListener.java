package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * When the user taps on the search field and the field is not already focused,
 * this touch listener starts a search.
 */
class SearchFocusTouchListener implements View.OnTouchListener {

    final SubCategoryList fragment;
    final Handler handler;

    SearchFocusTouchListener(SubCategoryList fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only invoke the start search method if the view is
        // not focused yet.
        if (!view.hasFocus() && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Move the text cursor at the end of the field.
            this.handler.post(new SearchFocusCursorRunnable(this));

            // Start the search.
            this.fragment.startSearch();
        }

        // Consumes ACTION_DOWN on every touch, which stops the field from handling the touch
        // itself.
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
