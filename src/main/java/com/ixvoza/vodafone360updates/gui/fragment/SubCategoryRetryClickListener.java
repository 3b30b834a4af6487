package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

/**
 * Click listener that asks the main activity to reload its content.
 */
class SubCategoryRetryClickListener implements View.OnClickListener {

    final SubCategoryList fragment;

    SubCategoryRetryClickListener(SubCategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Reloads through the main activity rather than this fragment.
        this.fragment.getMainActivity().reload();
    }
}
