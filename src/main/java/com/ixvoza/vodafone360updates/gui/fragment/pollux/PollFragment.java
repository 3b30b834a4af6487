/*
 * Builds one page of the single-question poll dialog. Which page it builds is chosen by a position
 * stored in its arguments: the question page, the free-text feedback page, or the thanks page.
 * Each page wires its buttons to small listener classes that read this fragment's poll and
 * listener fields, cast votes, report events through SmapiController and call the PollNavigator to
 * advance or dismiss. The poll and page index travel in the arguments Bundle, while the navigator
 * is set directly and is not part of it.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.homedoc.config.Poll;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

public class PollFragment extends Fragment {
    /**
     * Package-visible so that the click listeners can read the poll; it is filled from the
     * arguments in onCreateView.
     */
    Poll poll;
    private int pageIndex;
    /**
     * The host navigator, which may be null; most listeners then ignore the click.
     */
    PollNavigator listener;

    /**
     * The position must be a PollPage ordinal. The poll goes into the Bundle as a Serializable,
     * but the navigator is only held in a field and is not saved in the arguments.
     */
    public static PollFragment newInstance(int position, Poll item, PollNavigator listener) {
        final PollFragment questionFragment = new PollFragment();
        questionFragment.setListener(listener);
        final Bundle args = new Bundle();
        args.putInt("extra.question.position", position);
        args.putSerializable("extra.poll", item);
        questionFragment.setArguments(args);
        return questionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is kept across configuration changes, so the listener field set by
        // newInstance survives them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments are read again on every view creation, so a recreated view shows the same
        // page and poll.
        pageIndex = getArguments().getInt("extra.question.position");
        poll = (Poll) getArguments().getSerializable("extra.poll");

        // The page index is matched to the ordinals 0 main, 1 feedback and 2 thanks. Any other
        // value returns null, and the fragment then has no view.
        if (PollPage.MAIN_PAGE.ordinal() == pageIndex) {
            return createMainView(inflater, container);
        } else if (PollPage.FEEDBACK_PAGE.ordinal() == pageIndex) {
            return createFeedbackView(inflater, container);
        } else if (PollPage.THANKS_PAGE.ordinal() == pageIndex) {
            return createThanksView(inflater, container);
        }
        return null;
    }

    /**
     * On the main page, the yes label goes on the action button, which rates; the no label goes on
     * the cancel button, which opens feedback; and the close icon dismisses.
     */
    private ViewGroup createMainView(LayoutInflater inflater, ViewGroup container) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.pollux_poll_dialog_main_item,
                container, false);
        final TextView tvContent = v.findViewById(R.id.tv_content);
        final Button btnCancel = v.findViewById(R.id.cancel);
        final Button btnAction = v.findViewById(R.id.action);
        final ImageView ivClose = v.findViewById(R.id.iv_close);
        tvContent.setText(poll.getQuestion());
        btnAction.setText(poll.getYesAnswer().getLabel());
        btnAction.setOnClickListener(new PollRateClickListener(this));
        btnCancel.setText(poll.getNoAnswer().getLabel());
        btnCancel.setOnClickListener(new PollFeedbackStartListener(this, btnCancel));
        ivClose.setOnClickListener(new PollDismissListener(this));
        return v;
    }

    /**
     * Example: ("p1", "Rate") gives "p1, Rate". Java string concatenation writes a null argument
     * as the text null.
     */
    protected static String joinWithComma(String first, String second) {
        return first + ", " + second;
    }

    /**
     * The feedback page sets all its text through Translator keys, not poll data. Its submit
     * button starts disabled and is handed to FeedbackTextWatcher along with the comment field.
     */
    private ViewGroup createFeedbackView(LayoutInflater inflater, ViewGroup container) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.pollux_poll_dialog_feedback_item,
                container, false);
        final TextView tvTitle = v.findViewById(R.id.tv_title);
        final TextView tvContent = v.findViewById(R.id.tv_content);
        final EditText etComment = v.findViewById(R.id.et_comment);
        final Button btnCancel = v.findViewById(R.id.cancel);
        final Button btnAction = v.findViewById(R.id.action);
        Translator.setTranslatedText(tvTitle, "so.pollux.feedback.title");
        Translator.setTranslatedText(tvContent, "so.pollux.feedback.content");
        Translator.setTranslatedText(btnAction, "so.pollux.feedback.positive.label");
        Translator.setTranslatedText(btnCancel, "so.pollux.feedback.negative.label");
        etComment.setHint(Translator.translate(getContext(), "so.pollux.feedback.hint"));
        btnAction.setEnabled(false);
        etComment.addTextChangedListener(new FeedbackTextWatcher(this, btnAction));
        btnAction.setOnClickListener(new PollFeedbackSubmitListener(this, etComment));
        btnCancel.setOnClickListener(new PollFeedbackCancelListener(this, btnCancel));
        // The event is sent after the title is translated, so the details carry the shown title
        // text.
        SmapiController.getInstance().sendElementShown("screen", "pollux_poll_feedback_screen", joinWithComma(poll.getId(), tvTitle.getText().toString()));
        return v;
    }

    /**
     * The thanks page shows the poll's image when it has one, a translated message, and a single
     * exit button.
     */
    private ViewGroup createThanksView(LayoutInflater inflater, ViewGroup container) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.pollux_poll_dialog_thanks_item,
                container, false);
        final TextView tvContent = v.findViewById(R.id.tv_content);
        final Button btnExit = v.findViewById(R.id.action);
        final Button btnCancel = v.findViewById(R.id.cancel);
        final ImageView ivImage = v.findViewById(R.id.iv_image);

        if (poll.getImageUrl() != null) {
            final ImageLoader imageLoader = ((BaseApplication) (getContext().getApplicationContext())).getSecondaryImageLoader();
            int dimen = (int) getResources().getDimension(R.dimen.dim_110);
            // The image width is the screen width minus dim_110. For example, a 1080 px screen
            // with the dimension resolving to 165 px asks for 915 px.
            imageLoader.displayLinkWithProgress(ivImage, null, new Link(poll.getImageUrl(), null), ImageUtils.getScreenSize().x - dimen);
        } else {
            // Without an image URL the image view is removed from layout instead of staying blank.
            ivImage.setVisibility(View.GONE);
        }
        Translator.setTranslatedText(tvContent, "so.pollux.thanks.content");
        Translator.setTranslatedText(btnExit, "so.pollux.thanks.positive.label");
        // The shared layout's cancel button is hidden, so exit is the only action.
        btnCancel.setVisibility(View.GONE);
        btnExit.setOnClickListener(new PollFeedbackDoneListener(this, btnExit));
        SmapiController.getInstance().sendElementShown("screen", "pollux_poll_final_screen", joinWithComma(poll.getId(), tvContent.getText().toString()));
        return v;
    }

    public void setListener(PollNavigator listener) {
        this.listener = listener;
    }

    /**
     * Assumes the fragment is attached, since getActivity() is used without a check.
     */
    void submitFeedback(EditText etComment) {
        // Fire the done action, then hide the soft keyboard.
        etComment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard can only be hidden from the focused view's window, and that step is skipped
        // when nothing has focus.
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // This runs in every case, including when the focused-window step was skipped.
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }
}
