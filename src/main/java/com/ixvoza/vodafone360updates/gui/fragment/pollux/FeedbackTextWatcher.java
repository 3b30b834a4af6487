/*
 * Keeps the feedback submit button enabled only while the comment field holds text; only
 * afterTextChanged acts.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the feedback submit button while the comment holds text.
 */
class FeedbackTextWatcher implements TextWatcher {
    final PollFragment pollFragment;
    final Button button;

    FeedbackTextWatcher(PollFragment pollFragment, Button button) {
        this.pollFragment = pollFragment;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty is true for null or zero length, so a comment of spaces alone still
        // enables the button.
        button.setEnabled(!TextUtils.isEmpty(s));
    }
}
