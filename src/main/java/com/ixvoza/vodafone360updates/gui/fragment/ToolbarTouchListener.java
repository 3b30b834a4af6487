package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the toolbar outside the name field ends the editing of the name.
 */
class ToolbarTouchListener implements View.OnTouchListener {
    final SubCategoryList fragment;

    ToolbarTouchListener(SubCategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.fragment.hasSearchFocus()) {
            this.fragment.endSearch();
        }
        // Always false, so the toolbar still receives the touch. Ending the search never swallows
        // the tap.
        return false;
    }
}
