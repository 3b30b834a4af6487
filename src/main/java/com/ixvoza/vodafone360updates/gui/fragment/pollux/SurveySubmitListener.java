/*
 * Handles the survey's submit button. It logs the answers, saves them as the user's vote, sends a
 * submit event with the survey id, title and answer list, and closes the dialog.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.text.TextUtils;
import android.view.View;

import com.ixvoza.vodafone360updates.reporting.SmapiController;

import java.util.List;

class SurveySubmitListener implements View.OnClickListener {
    final List answers;
    final PolluxDialogFragment dialog;

    SurveySubmitListener(PolluxDialogFragment dialog, List answers) {
        this.dialog = dialog;
        this.answers = answers;
    }

    @Override
    public void onClick(View v) {
        // Any question still unanswered appears in the list as -1, its starting value.
        dialog.logDebug("Submitting " + TextUtils.join(", ", answers));
        dialog.survey.saveUserVote(v.getContext(), answers);
        // List.toString formats the answers, for example "[3, 5, 1]".
        SmapiController.getInstance().sendPolluxSubmit(dialog.survey.getSurveyId(), dialog.survey.getTitle(), answers.toString());
        dialog.dismiss();
    }
}
