/*
 * Handles the negative button on the poll feedback page. It closes the dialog through the
 * navigator, records a CANCEL vote, and sends a pollux_feedback_cancel event whose details join
 * the poll id with the button's label.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.view.View;
import android.widget.Button;

import com.ixvoza.homedoc.config.VoteChoice;
import com.ixvoza.vodafone360updates.reporting.SmapiController;

class PollFeedbackCancelListener implements View.OnClickListener {
    final PollFragment pollFragment;
    final Button button;

    PollFeedbackCancelListener(PollFragment pollFragment, Button button) {
        this.pollFragment = pollFragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // When no navigator is set the click does nothing at all: no vote is cast and no event is
        // sent.
        if (pollFragment.listener != null) {
            pollFragment.listener.dismiss();
            pollFragment.poll.castVote(v.getContext(), VoteChoice.CANCEL);
            // Example: poll id p1 and button text Cancel give the details "p1, Cancel".
            final String details = PollFragment.joinWithComma(pollFragment.poll.getId(),button.getText().toString());
            SmapiController.getInstance().sendAppDownloadSimple("button", "pollux_feedback_cancel", details);
        }
    }
}
