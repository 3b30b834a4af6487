package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

/**
 * Click listener of the toolbar menu icon: opens the side menu.
 */
class SubCategoryRetryClickListener implements View.OnClickListener {

    final SubCategoryList fragment;

    SubCategoryRetryClickListener(SubCategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getMainActivity().openDrawer();
    }
}
