package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done action on the name field ends the editing of the name.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SubCategoryList fragment;

    SearchEditorActionListener(SubCategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the done action is consumed. Returning false for every other action leaves it to
        // the field's normal handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.fragment.endSearch();
            return true;
        }
        return false;
    }
}
