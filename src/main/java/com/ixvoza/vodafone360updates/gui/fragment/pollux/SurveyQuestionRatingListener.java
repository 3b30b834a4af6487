/*
 * Passes a rating from the grid adapter up to the dialog's listener, after recording the reported
 * position in the question fragment.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

class SurveyQuestionRatingListener implements OnItemChangeListener {
    final SurveyQuestionFragment questionFragment;

    SurveyQuestionRatingListener(SurveyQuestionFragment questionFragment) {
        this.questionFragment = questionFragment;
    }

    @Override
    public void onItemChanged(int position, int votedValue) {
        // This stores the reported position, not the voted value, as the fragment's current
        // answer.
        questionFragment.currentAnswer = position;
        questionFragment.listener.onItemChanged(position, votedValue);
    }
}
