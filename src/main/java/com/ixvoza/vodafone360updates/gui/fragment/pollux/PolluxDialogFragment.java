/*
 * Dialog that shows the currently active item, either a multi-question survey or a single poll,
 * inside one placeholder whose child fragment is swapped page by page. onCreate takes the active
 * item from HomeDocClient and reports its screen; onCreateView then starts the matching flow, or
 * dismisses when there is none. Listener and navigator classes in this package update
 * currentPosition and call showPage to move on, and they use setActionEnabled, survey, poll and
 * cancelButton, which are kept package-visible for them.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvoza.homedoc.HomeDocClient;
import com.ixvoza.homedoc.config.Item;
import com.ixvoza.homedoc.config.Poll;
import com.ixvoza.homedoc.config.Survey;
import com.ixvoza.homedoc.config.SurveyQuestion;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class PolluxDialogFragment extends AppCompatDialogFragment {
    /**
     * This holds the survey's submit and postpone buttons; it is hidden for polls.
     */
    private LinearLayout buttonsLayout;
    Button cancelButton;
    private Button actionButton;
    /**
     * For surveys this is the last question index; for polls it is the number of PollPage values.
     */
    int pageCount;
    /**
     * The index of the page now shown, advanced by the navigator and rating listener.
     */
    int currentPosition;
    Poll poll;
    Survey survey;

    public static PolluxDialogFragment newInstance() {
        return new PolluxDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog =  super.onCreateDialog(savedInstanceState);
        if (null != dialog.getWindow()) {
            // The no-title feature must be requested before the dialog gets content.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FragmentDialogStyle);
        // The dialog cannot be closed by back or an outside touch, only by its own buttons.
        setCancelable(false);
        final Item item = HomeDocClient.getActiveConfig(getContext());
        // Survey is checked first. If the item is neither type, both fields stay null and
        // onCreateView dismisses.
        if (item instanceof Survey) {
            survey = (Survey) item;
            ((BaseApplication) (getActivity().getApplicationContext())).onScreenShown("pollux-survey-screen", false);
            SmapiController.getInstance().sendElementShown("screen", "pollux-survey-screen", PollFragment.joinWithComma(survey.getSurveyId(), survey.getTitle()));
        } else if (item instanceof Poll) {
            poll = (Poll) item;
            ((BaseApplication) (getActivity().getApplicationContext())).onScreenShown("pollux-poll-screen", false);
            SmapiController.getInstance().sendElementShown("screen", "pollux-poll-screen", PollFragment.joinWithComma(poll.getId(), poll.getQuestion()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pollux_main_dialog, container, false);
        buttonsLayout = v.findViewById(R.id.ll_main_buttons);
        cancelButton = v.findViewById(R.id.cancel);
        actionButton = v.findViewById(R.id.action);

        // This needs onCreate to have set survey or poll; otherwise the dialog closes straight
        // away.
        if(survey != null) {
            showSurvey();
        } else if (poll != null) {
            showPoll();
        } else {
            dismiss();
        }

        return v;
    }

    /**
     * Example: for 3 questions, answers starts as [-1, -1, -1], with -1 marking unanswered,
     * pageCount becomes 2, and question 0 is shown with no preselected answer.
     */
    private void showSurvey() {
        final List<SurveyQuestion> questions = survey.getQuestions();
        final List<Integer> answers = new ArrayList<>(questions.size());
        for (int i = 0; i < questions.size(); i++) {
            answers.add(-1);
        }

        actionButton.setText(survey.getSubmitLabel());
        cancelButton.setText(survey.getDismissLabel());
        // Submit stays disabled until SurveyRatingListener sees the last question rated.
        setActionEnabled(false);
        currentPosition = 0;
        this.pageCount = questions.size() - 1;
        showPage(getChildFragmentManager(), SurveyQuestionFragment.newInstance(currentPosition, new SurveyRatingListener(this, questions, answers), questions.get(currentPosition), questions.size(),-1), false);
        // The same answers list is shared by the rating listener, which fills it, and the submit
        // listener, which sends it.
        actionButton.setOnClickListener(new SurveySubmitListener(this, answers));
        cancelButton.setOnClickListener(new SurveyPostponeListener(this));
    }

    private void showPoll() {
        // Poll pages carry their own buttons, so the dialog's button row is hidden.
        buttonsLayout.setVisibility(View.GONE);
        this.currentPosition = PollPage.MAIN_PAGE.ordinal();
        this.pageCount = PollPage.values().length;
        final PolluxDialogNavigator navigator = new PolluxDialogNavigator(this);
        showPage(getChildFragmentManager(), PollFragment.newInstance(currentPosition, poll, navigator), false);
    }

    /**
     * Each call leaves exactly one page in the placeholder. A null manager makes this a no-op.
     */
    final void showPage(FragmentManager fragmentManager, Fragment fragment, boolean animate) {
        if (fragmentManager != null) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            if (animate) {
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            }
            ft.replace(R.id.frag_placeholder, fragment);
            // Clearing the back stack keeps back navigation from returning to an earlier page.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.commit();
            // Running the transaction at once means the new page exists when this method returns.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The enabled state is always set. Its colour, red when enabled and grey when disabled, is
     * only applied while the fragment is attached to an activity.
     */
    void setActionEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
        if (getActivity() != null) {
            final Context context = getActivity().getApplicationContext();
            if (actionButton.isEnabled()) {
                actionButton.setTextColor(context.getResources().getColor(R.color.catalogue_red));
            } else {
                actionButton.setTextColor(context.getResources().getColor(R.color.light_grey));
            }
        }
    }

    void logDebug(String msg) {
        Logger.log("PolluxDialogFragment " + msg);
    }
}
