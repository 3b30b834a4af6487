package com.ixvoza.vodafone360updates.gui.fragment;

/**
 * Runnable meant for moving the text cursor at the end of the field
 * upon tapping the field itself. This runnable is executed by the handler
 * wrapped within the touch listener.
 */
class SearchFocusCursorRunnable implements Runnable {

    final SearchFocusTouchListener touchListener;

    SearchFocusCursorRunnable(SearchFocusTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        // Places the cursor after the last character. An empty field gives position 0.
        this.touchListener.fragment.nameField.setSelection(this.touchListener.fragment.nameField.getText().length());
    }
}
