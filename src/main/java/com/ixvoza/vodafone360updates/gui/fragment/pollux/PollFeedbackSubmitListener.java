/*
 * Handles the submit button on the poll feedback page. It hides the keyboard, records a NO vote,
 * advances to the thanks page, and then sends the typed comment and a submit event with null
 * details.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixvoza.homedoc.config.VoteChoice;
import com.ixvoza.vodafone360updates.reporting.SmapiController;

class PollFeedbackSubmitListener implements View.OnClickListener {
    final PollFragment pollFragment;
    final EditText editText;

    PollFeedbackSubmitListener(PollFragment pollFragment, EditText editText) {
        this.pollFragment = pollFragment;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // A click with an empty comment is ignored, even when the button is enabled.
        if (pollFragment.listener != null && !TextUtils.isEmpty(editText.getText())) {
            // The keyboard is hidden before advance, so it doesn't stay open over the thanks page.
            pollFragment.submitFeedback(editText);
            pollFragment.poll.castVote(v.getContext(), VoteChoice.NO);
            pollFragment.listener.advance();
            // String.valueOf turns the Editable into the plain comment text sent with the poll id
            // and name.
            SmapiController.getInstance().sendPolluxFeedback(pollFragment.poll.getId(), pollFragment.poll.getName(), String.valueOf(editText.getText()));
            SmapiController.getInstance().sendPolluxSubmit(pollFragment.poll.getId(), pollFragment.poll.getName(), null);
        }
    }
}
