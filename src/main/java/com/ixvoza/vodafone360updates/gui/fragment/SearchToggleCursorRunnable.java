package com.ixvoza.vodafone360updates.gui.fragment;

/**
 * Runnable meant for moving the text cursor at the end of the field
 * upon tapping the toggle button only. This runnable is executed by the
 * handler wrapped within the click listener.
 */
class SearchToggleCursorRunnable implements Runnable {

    final SearchToggleClickListener clickListener;

    SearchToggleCursorRunnable(SearchToggleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // Places the cursor after the last character. An empty field gives position 0.
        this.clickListener.fragment.nameField.setSelection(this.clickListener.fragment.nameField.getText().length());
    }
}
