/*
 * Shows one survey question, with its title, its text, and a five-column grid of rating choices
 * from the question's minimum to its maximum. The chosen position is stored in currentAnswer and
 * forwarded to the listener given by the dialog, which records it and moves to the next question.
 * The question, its position and the preselected answer travel in the arguments Bundle, but the
 * listener does not.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.homedoc.config.SurveyQuestion;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.adapter.rating.SurveyRatingAdapter;

public class SurveyQuestionFragment extends Fragment {

    /**
     * This is the number of grid columns, and also the threshold for placing the minimum label.
     */
    private final int spanCount = 5;
    private SurveyQuestion question;
    OnItemChangeListener listener;
    private int position;
    /**
     * -1 when nothing is chosen, since the dialog passes -1 for each new question; it is then
     * updated by SurveyQuestionRatingListener.
     */
    int currentAnswer;

    /**
     * An empty public constructor lets the framework recreate the fragment, with its data coming
     * back from the arguments.
     */
    public SurveyQuestionFragment() {
    }

    public static SurveyQuestionFragment newInstance(int position, OnItemChangeListener listener, SurveyQuestion q, int total, int answer) {
        SurveyQuestionFragment pageFragment = new SurveyQuestionFragment();
        final Bundle args = new Bundle();
        args.putSerializable("extra.question.item", q);
        args.putInt("extra.question.total", total);
        args.putInt("extra.question.position", position);
        args.putInt("extra.current.answer", answer);
        pageFragment.setArguments(args);
        pageFragment.setListener(listener);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are read only when arguments exist, and newInstance always sets them.
        if (getArguments() != null) {
            question = (SurveyQuestion) getArguments().getSerializable("extra.question.item");
            position = getArguments().getInt("extra.question.position");
            currentAnswer = getArguments().getInt("extra.current.answer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.pollux_survey_dialog_question_item,
                container, false);
        final TextView tvTitle = v.findViewById(R.id.tv_title);
        final TextView tvContent = v.findViewById(R.id.tv_content);
        final TextView tvTopInscription = v.findViewById(R.id.tv_top_inscription_min);
        final TextView tvBottomInscription = v.findViewById(R.id.tv_bottom_inscription_min);
        final TextView tvMaxInscription = v.findViewById(R.id.tv_inscription_max);
        final RecyclerView rvSurveyRating = v.findViewById(R.id.rv_survey_rating);
        tvTitle.setText(question.getTitle());
        tvContent.setText(question.getQuestion());
        tvMaxInscription.setText(question.getMaxInscription());
        // Example: a range of 0 to 10 gives 11 choices, more than one row of 5, so the minimum
        // label goes on top; a range of 1 to 5 gives 5, so it goes on the bottom.
        int ratings = question.getRatingMax() - question.getRatingMin() + 1;
        if (ratings > spanCount) {
            // Both labels are made visible in either case; only which one receives the minimum
            // text differs.
            tvTopInscription.setVisibility(View.VISIBLE);
            tvBottomInscription.setVisibility(View.VISIBLE);
            tvTopInscription.setText(question.getMinInscription());
        } else {
            tvBottomInscription.setVisibility(View.VISIBLE);
            tvTopInscription.setVisibility(View.VISIBLE);
            tvBottomInscription.setText(question.getMinInscription());
        }
        rvSurveyRating.setLayoutManager(new GridLayoutManager(rvSurveyRating.getContext(), spanCount));

        // The spacing and adapter are only added when the range is non-empty, so a minimum above
        // the maximum leaves an empty grid.
        if (question.getRatingMin() <= question.getRatingMax()) {
            rvSurveyRating.addItemDecoration(new ItemSpacingDecoration(this, getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.five), spanCount));
            // The adapter gets the question's position and current answer, and its choices report
            // back through SurveyQuestionRatingListener.
            rvSurveyRating.setAdapter(new SurveyRatingAdapter(getActivity().getApplicationContext(), question.getRatingMin(), question.getRatingMax(), position, currentAnswer, new SurveyQuestionRatingListener(this)));
        }
        return v;
    }

    public void setListener(OnItemChangeListener listener) {
        this.listener = listener;
    }
}
