/*
 * Handles the main page's positive answer. It records a YES vote, dismisses the dialog, opens the
 * yes answer's call-to-action URL, and sends both a pollux_rate button event and a
 * play_store_rate_screen shown event with the poll id and that URL.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.net.Uri;
import android.view.View;

import com.ixvoza.homedoc.config.VoteChoice;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.ActivityLauncher;

class PollRateClickListener implements View.OnClickListener {
    final PollFragment pollFragment;

    PollRateClickListener(PollFragment pollFragment) {
        this.pollFragment = pollFragment;
    }

    @Override
    public void onClick(View v) {
        // Without a navigator the click is ignored entirely, including the vote.
        if (pollFragment.listener != null) {
            pollFragment.poll.castVote(pollFragment.getContext(), VoteChoice.YES);
            pollFragment.listener.dismiss();
            // The dialog is dismissed before the URL is opened, and the fragment's context is used
            // for the launch.
            ActivityLauncher.openUri(pollFragment.getContext(), Uri.parse(pollFragment.poll.getYesAnswer().getCtaUrl()));
            final String details = PollFragment.joinWithComma(pollFragment.poll.getId(), pollFragment.poll.getYesAnswer().getCtaUrl());
            SmapiController.getInstance().sendAppDownloadSimple("button", "pollux_rate", details);
            SmapiController.getInstance().sendElementShown("screen", "play_store_rate_screen", details);
        }
    }
}
