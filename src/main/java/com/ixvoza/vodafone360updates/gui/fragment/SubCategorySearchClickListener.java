package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

/**
 * Click listener that forwards taps on the search button to the wrapped
 * fragment.
 */
class SubCategorySearchClickListener implements View.OnClickListener {

    final SubCategoryList fragment;

    SubCategorySearchClickListener(SubCategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Forwards the tap to the fragment's search handling.
        this.fragment.startSearch();
    }
}
