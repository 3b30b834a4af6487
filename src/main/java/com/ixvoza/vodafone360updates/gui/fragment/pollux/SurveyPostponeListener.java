/*
 * Handles the survey's dismiss button. It logs, saves a null vote for the survey, sends a
 * pollux_survey_cancel event with the survey id and button label, and closes the dialog.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.view.View;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

class SurveyPostponeListener implements View.OnClickListener {
    final PolluxDialogFragment dialog;

    SurveyPostponeListener(PolluxDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.logDebug("Postponing vote");
        // A null vote is what this listener records when the survey is put off instead of
        // answered.
        dialog.survey.saveUserVote(v.getContext(), null);
        SmapiController.getInstance().sendAppDownloadSimple("button", "pollux_survey_cancel", PollFragment.joinWithComma(dialog.survey.getSurveyId(), dialog.cancelButton.getText().toString()));
        dialog.dismiss();
    }
}
