/*
 * Handles the exit button on the poll's thanks page. It closes the dialog through the navigator
 * and sends a pollux_feedback_done event with the poll id and the button label. No vote is cast
 * here.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.view.View;
import android.widget.Button;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

class PollFeedbackDoneListener implements View.OnClickListener {
    final PollFragment pollFragment;
    final Button button;

    PollFeedbackDoneListener(PollFragment pollFragment, Button button) {
        this.pollFragment = pollFragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (pollFragment.listener != null) {
            pollFragment.listener.dismiss();
            // Unlike the other poll listeners, this joins the id and label with " - " instead of
            // joinWithComma, so p1 and OK give "p1 - OK".
            SmapiController.getInstance().sendAppDownloadSimple("button", "pollux_feedback_done", pollFragment.poll.getId() + " - " + button.getText().toString());
        }
    }
}
