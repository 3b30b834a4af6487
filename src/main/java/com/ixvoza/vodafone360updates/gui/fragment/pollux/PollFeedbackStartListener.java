/*
 * Handles the main page's negative-answer button. It moves the dialog to the feedback page through
 * PollNavigator.advance and sends a pollux_feedback_start event with the poll id and the button's
 * label. It does nothing when no navigator is set.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.view.View;
import android.widget.Button;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

class PollFeedbackStartListener implements View.OnClickListener {
    final PollFragment pollFragment;
    final Button button;

    PollFeedbackStartListener(PollFragment pollFragment, Button button) {
        this.pollFragment = pollFragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (pollFragment.listener != null) {
            // The page advances before the event is sent, so the feedback page has already been
            // built and has sent its own shown event.
            pollFragment.listener.advance();
            final String details = PollFragment.joinWithComma(pollFragment.poll.getId(),button.getText().toString());
            SmapiController.getInstance().sendAppDownloadSimple("button", "pollux_feedback_start", details);
        }
    }
}
