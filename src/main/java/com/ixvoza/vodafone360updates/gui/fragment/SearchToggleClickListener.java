package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Handler;
import android.view.View;

/**
 * Custom implementation of the OnClickListener interface. This listener
 * handles what to do whenever the user clicks the toggle search button.
 * One tap would start a search session, another tap would end it.
 */
class SearchToggleClickListener implements View.OnClickListener {

    final SubCategoryList fragment;
    final Handler handler;

    SearchToggleClickListener(SubCategoryList fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        // A search is already running and the user tapped one more
        // time, so we just stop the search.
        if (this.fragment.hasSearchFocus()) {
            this.fragment.endSearch();
        } else {
            // Move the text cursor at the end of the field.
            this.handler.post(new SearchToggleCursorRunnable(this));

            // Start the search.
            this.fragment.startSearch();
        }
    }
}
