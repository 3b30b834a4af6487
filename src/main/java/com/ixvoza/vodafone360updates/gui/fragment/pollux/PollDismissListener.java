/*
 * Handles the close icon on a poll's main page. It records a CANCEL vote for the poll, asks the
 * navigator to dismiss the dialog when one is set, and sends a pollux_dismiss button event with
 * the poll id.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.view.View;

import com.ixvoza.homedoc.config.VoteChoice;
import com.ixvoza.vodafone360updates.reporting.SmapiController;

class PollDismissListener implements View.OnClickListener {
    final PollFragment pollFragment;

    PollDismissListener(PollFragment pollFragment) {
        this.pollFragment = pollFragment;
    }

    @Override
    public void onClick(View v) {
        pollFragment.poll.castVote(pollFragment.getContext(), VoteChoice.CANCEL);
        // The vote is cast even when no navigator is set, and only the dismiss depends on the
        // navigator.
        if (pollFragment.listener != null) {
            pollFragment.listener.dismiss();
        }
        SmapiController.getInstance().sendAppDownloadSimple("button", "pollux_dismiss", pollFragment.poll.getId());
    }
}
