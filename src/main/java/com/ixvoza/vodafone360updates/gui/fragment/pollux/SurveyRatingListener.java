/*
 * Records survey ratings and moves the dialog forward. Each rating is saved into the shared
 * answers list, currentPosition is increased, and the next question is shown until none are left;
 * rating the last question enables submit.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import com.ixvoza.homedoc.config.SurveyQuestion;

import java.util.List;

class SurveyRatingListener implements OnItemChangeListener {
    final List questions;
    final List answers;
    final PolluxDialogFragment dialog;

    SurveyRatingListener(PolluxDialogFragment dialog, List questions, List answers) {
        this.dialog = dialog;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public void onItemChanged(int position, int votedValue) {
        dialog.logDebug("Rating changed pos:" + position + " rating: " + votedValue);
        // The position is used as the question index. Out-of-range positions store nothing and
        // don't advance.
        if (position < questions.size()) {
            answers.set(position, votedValue);
            dialog.currentPosition++;
            // Past the last question no new page is built, so the last question stays on screen.
            if (dialog.currentPosition < questions.size()) {
                dialog.showPage(dialog.getChildFragmentManager(), SurveyQuestionFragment.newInstance(dialog.currentPosition, SurveyRatingListener.this, (SurveyQuestion) questions.get(dialog.currentPosition), questions.size(),-1), true);
            }
        }
        // Example: with 3 questions, ratings at positions 0 and 1 only advance, and a rating at
        // position 2 enables submit.
        if (position >= questions.size() - 1) {
            dialog.setActionEnabled(true);
        }
    }
}
