/*
 * Builds a poll from the network model, stores it as the single saved item when it is shown, reads
 * it back, and records the user's vote. The network constructor validates ids and text, converts
 * each answer that is present, and compares the result against the stored poll to set the newness
 * flag. markShown runs the shared preference reset, then empties the polls and surveys tables and
 * inserts this poll in one transaction. loadFromDatabase rebuilds a poll from the first row, and
 * castVote writes the chosen answer to preferences, counting a cancel as another showing.
 */
package com.ixvoza.homedoc.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvoza.homedoc.net.model.ShowConditions;
import com.ixvoza.homedoc.storage.DatabaseHelper;
import com.ixvoza.homedoc.storage.PreferencesHelper;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Each of the three answers may be null, either because the server omitted it or because the
 * stored row had no submit answer for it.
 */
public class Poll extends Item implements Serializable {
    private String id;
    private String userId;
    private String name;
    private String question;
    private String imageUrl;
    private PollAnswer yesAnswer;
    private PollAnswer noAnswer;
    private PollAnswer cancelAnswer;

    /**
     * Used by loadFromDatabase, which fills the fields through setters; newItem keeps its default
     * of true.
     */
    public Poll() {
    }

    /**
     * Reports every missing nested object as a JSONException. A null anywhere along a getter chain
     * raises NullPointerException, and the catch at the end converts it, so callers handle a
     * single checked failure.
     */
    public Poll(Context context, com.ixvoza.homedoc.net.model.Poll poll) throws JSONException {
        PreferencesHelper.createPreferences(context);

        // Read before parsing so the new poll can be compared with whatever is already stored.
        Poll persistedPoll = Poll.loadFromDatabase(context);
        try {
            ShowConditions conditions = poll.getConditions();
            setMinDaysSinceStatisticsReset(conditions.getMinDaysSinceStatisticsReset());
            setMaxDaysSinceAppLastUsed(conditions.getMaxDaysSinceAppLastUsed());
            setMinUserActionsSinceStatisticsReset(conditions.getMinUserActionsSinceStatisticsReset());

            // Any of these may be null; the three are converted independently below.
            com.ixvoza.homedoc.net.model.PollAnswer yes = poll.getYesAnswer();
            com.ixvoza.homedoc.net.model.PollAnswer no = poll.getNoAnswer();
            com.ixvoza.homedoc.net.model.PollAnswer cancel = poll.getCancelAnswer();

            // id and userId come from the first answer present
            if(yes != null) {
                id = yes.getActions().getSubmitVoting().getBody().getPollId();
                userId = yes.getActions().getSubmitVoting().getBody().getUserId();
            } else if(no != null) {
                id = no.getActions().getSubmitVoting().getBody().getPollId();
                userId = no.getActions().getSubmitVoting().getBody().getUserId();
            } else if(cancel != null){
                id = cancel.getActions().getSubmitVoting().getBody().getPollId();
                userId = cancel.getActions().getSubmitVoting().getBody().getUserId();
            }

            // If all three answers are null, id and userId stay null and this check rejects the
            // poll.
            if(TextUtils.isEmpty(id) || TextUtils.isEmpty(userId)) {
                throw new JSONException("Missing pollId or userId");
            }

            if (TextUtils.isEmpty(poll.getQuestion())) {
                throw new JSONException("Missing name");
            }
            name = poll.getQuestion();

            if (TextUtils.isEmpty(poll.getPollId())) {
                throw new JSONException("Missing question");
            }
            question = poll.getPollId();

            // The image is optional; imageUrl stays null when either the display or its image is
            // absent.
            if(poll.getDisplay() != null  && poll.getDisplay().getImage() != null ) {
                imageUrl = poll.getDisplay().getImage().getUrl();
            }

            if(yes != null) {
                yesAnswer = new PollAnswer();
                yesAnswer.setLabel(yes.getText());
                // The call-to-action link is optional, but getActions and getSubmitVoting are
                // dereferenced unconditionally, so an answer without them ends in the
                // NullPointerException handler.
                if(yes.getActions().getCtaLink() != null) {
                    yesAnswer.setCtaUrl(yes.getActions().getCtaLink().getHref());
                }

                // The submit URL and answer value come from the submitVoting action, the same
                // object that supplied id and userId.
                yesAnswer.setSubmitUrl(yes.getActions().getSubmitVoting().getHref());
                yesAnswer.setSubmitAnswer(yes.getActions().getSubmitVoting().getBody().getAnswer());
            }

            if(no != null) {
                noAnswer = new PollAnswer();
                noAnswer.setLabel(no.getText());
                if(no.getActions().getCtaLink() != null) {
                    noAnswer.setCtaUrl(no.getActions().getCtaLink().getHref());
                }

                noAnswer.setSubmitUrl(no.getActions().getSubmitVoting().getHref());
                noAnswer.setSubmitAnswer(no.getActions().getSubmitVoting().getBody().getAnswer());
            }

            if(cancel != null) {
                cancelAnswer = new PollAnswer();
                cancelAnswer.setLabel(cancel.getText());
                if(cancel.getActions().getCtaLink() != null) {
                    cancelAnswer.setCtaUrl(cancel.getActions().getCtaLink().getHref());
                }

                cancelAnswer.setSubmitUrl(cancel.getActions().getSubmitVoting().getHref());
                cancelAnswer.setSubmitAnswer(cancel.getActions().getSubmitVoting().getBody().getAnswer());
            }

            // The poll counts as new when nothing is stored or the stored name differs. For
            // example, a stored poll with the same name makes newItem false, so Item.markShown
            // keeps the existing shown count and vote.
            final boolean freshlyFetched = persistedPoll == null || !TextUtils.equals(getName(), persistedPoll.getName());
            setNewItem(freshlyFetched);
        } catch (NullPointerException ex) {
            throw new JSONException("Missing JSON object");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public PollAnswer getYesAnswer() {
        return yesAnswer;
    }

    public void setYesAnswer(PollAnswer yesAnswer) {
        this.yesAnswer = yesAnswer;
    }

    public PollAnswer getNoAnswer() {
        return noAnswer;
    }

    public void setNoAnswer(PollAnswer noAnswer) {
        this.noAnswer = noAnswer;
    }

    public PollAnswer getCancelAnswer() {
        return cancelAnswer;
    }

    public void setCancelAnswer(PollAnswer cancelAnswer) {
        this.cancelAnswer = cancelAnswer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Poll poll = (Poll) o;

        // Fields are compared null-safely after super.equals has checked the newness flag and the
        // three conditions.
        if (id != null ? !id.equals(poll.id) : poll.id != null) return false;
        if (userId != null ? !userId.equals(poll.userId) : poll.userId != null) return false;
        if (name != null ? !name.equals(poll.name) : poll.name != null) return false;
        if (question != null ? !question.equals(poll.question) : poll.question != null) return false;
        if (imageUrl != null ? !imageUrl.equals(poll.imageUrl) : poll.imageUrl != null)
            return false;
        if (yesAnswer != null ? !yesAnswer.equals(poll.yesAnswer) : poll.yesAnswer != null)
            return false;
        if (noAnswer != null ? !noAnswer.equals(poll.noAnswer) : poll.noAnswer != null)
            return false;
        return cancelAnswer != null ? cancelAnswer.equals(poll.cancelAnswer) : poll.cancelAnswer == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the same fields as equals on top of Item's hash, so equal polls hash alike.
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (question != null ? question.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (yesAnswer != null ? yesAnswer.hashCode() : 0);
        result = 31 * result + (noAnswer != null ? noAnswer.hashCode() : 0);
        result = 31 * result + (cancelAnswer != null ? cancelAnswer.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Appends Item's toString so the conditions and the newness flag appear as well.
        return "Poll{" +
               "id='" + id + '\'' +
               ", userId='" + userId + '\'' +
               ", name='" + name + '\'' +
               ", question='" + question + '\'' +
               ", imageUrl='" + imageUrl + '\'' +
               ", yesAnswer=" + yesAnswer +
               ", noAnswer=" + noAnswer +
               ", cancelAnswer=" + cancelAnswer +
               "} " + super.toString();
    }

    @Override
    public ItemType getType() {
        return ItemType.POLL;
    }

    /**
     * Any choice other than YES or NO, including null, maps to the cancel answer.
     */
    public PollAnswer getAnswer(VoteChoice choice) {
        return choice == VoteChoice.YES ? getYesAnswer()
               : choice == VoteChoice.NO ? getNoAnswer() : getCancelAnswer();
    }

    @Override
    public void markShown(Context context) {
        // The preference reset runs first and only for a new poll, while the table rewrite below
        // happens every time.
        super.markShown(context);
        SQLiteDatabase db = null;
        try {

            // Both item tables are emptied inside the transaction, so after commit polls holds
            // just this row and any stored survey row is gone.
            db = openForClearing(context);

            ContentValues values = new ContentValues();
            // The network constructor guarantees that id and userId are non-empty; a poll built
            // through setters carries no such check.
            values.put("id", id);

            values.put("user_id", userId);

            values.put("min_days_since_statistics_reset_millis",
                       getMinDaysSinceStatisticsReset());

            values.put("max_days_since_app_last_used_millis",
                       getMaxDaysSinceAppLastUsed());

            values.put("min_user_actions_since_statistics_reset",
                       getMinUserActionsSinceStatisticsReset());

            values.put("name", name);

            values.put("question", question);

            values.put("image_url", imageUrl);

            // An absent answer contributes no columns to the row, and loadFromDatabase rebuilds an
            // answer only when its submit answer column is non-empty.
            if(yesAnswer != null) {
                values.put("answer_yes_label", yesAnswer.getLabel());

                values.put("answer_yes_cta_url", yesAnswer.getCtaUrl());

                values.put("answer_yes_submit_url",
                           yesAnswer.getSubmitUrl());

                values.put("answer_yes_submit_answer",
                           yesAnswer.getSubmitAnswer());
            }

            if(noAnswer != null) {
                values.put("answer_no_label", noAnswer.getLabel());

                values.put("answer_no_cta_url", noAnswer.getCtaUrl());

                values.put("answer_no_submit_url",
                           noAnswer.getSubmitUrl());

                values.put("answer_no_submit_answer",
                           noAnswer.getSubmitAnswer());
            }

            if(cancelAnswer != null) {
                values.put("answer_cancel_label",
                           cancelAnswer.getLabel());

                values.put("answer_cancel_cta_url",
                           cancelAnswer.getCtaUrl());

                values.put("answer_cancel_submit_url",
                           cancelAnswer.getSubmitUrl());

                values.put("answer_cancel_submit_answer",
                           cancelAnswer.getSubmitAnswer());
            }

            db.insert("polls", null, values);
            // Without this call, endTransaction in the finally block rolls back both the deletions
            // and the insert.
            db.setTransactionSuccessful();
        } finally {
            // db stays null if openForClearing throws, so then nothing is ended or closed here.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Stores the vote under user_vote as "poll:" followed by the enum name; for example, NO is
     * stored as poll:NO. A cancel first goes through incrementShownCount, which restamps the show
     * time and adds one to the shown count.
     */
    public void castVote(Context context, VoteChoice voteChoice) {
        if (voteChoice == VoteChoice.CANCEL) {
            incrementShownCount(context);
        }

        PreferencesHelper.createPreferences(context)
                .putString("user_vote", "poll:" + voteChoice.toString());
    }

    /**
     * Returns null when the polls table is empty; otherwise it reads only the first row, which
     * after markShown is the sole row. The cursor and database are closed in finally, also when a
     * read throws.
     */
    public static Poll loadFromDatabase(Context context) {
        Poll poll = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            // Each call creates its own helper and opens the writable database even though it only
            // reads.
            db = helper.getWritableDatabase();

            cursor = db.query("polls", null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                poll = new Poll();

                poll.setId(cursor.getString(cursor.getColumnIndex("id")));

                poll.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));

                poll.setMinDaysSinceStatisticsReset(cursor.getInt(cursor
                                                                          .getColumnIndex("min_days_since_statistics_reset_millis")));

                poll.setMaxDaysSinceAppLastUsed(cursor.getInt(cursor
                                                                      .getColumnIndex("max_days_since_app_last_used_millis")));

                poll.setMinUserActionsSinceStatisticsReset(cursor.getInt(cursor
                                                                                 .getColumnIndex("min_user_actions_since_statistics_reset")));

                poll.setName(cursor.getString(cursor.getColumnIndex("name")));

                poll.setQuestion(cursor.getString(cursor.getColumnIndex("question")));

                poll.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));

                // An answer is rebuilt only when its stored submit answer is non-empty; otherwise
                // the matching field stays null even if a label was saved. The no and cancel
                // answers below follow the same rule.
                String answerYesSubmitAnswer = cursor.getString(cursor.getColumnIndex("answer_yes_submit_answer"));
                if(!TextUtils.isEmpty(answerYesSubmitAnswer)) {
                    PollAnswer yesAnswer = new PollAnswer();
                    yesAnswer.setLabel(cursor.getString(cursor.getColumnIndex(
                            "answer_yes_label")));
                    yesAnswer.setCtaUrl(cursor.getString(cursor.getColumnIndex(
                            "answer_yes_cta_url")));
                    yesAnswer.setSubmitUrl(cursor.getString(cursor.getColumnIndex(
                            "answer_yes_submit_url")));
                    yesAnswer.setSubmitAnswer(answerYesSubmitAnswer);
                    poll.setYesAnswer(yesAnswer);
                }

                String answerNoSubmitAnswer = cursor.getString(cursor.getColumnIndex("answer_no_submit_answer"));
                if(!TextUtils.isEmpty(answerNoSubmitAnswer)) {
                    PollAnswer noAnswer = new PollAnswer();
                    noAnswer.setLabel(cursor.getString(cursor.getColumnIndex(
                            "answer_no_label")));
                    noAnswer.setCtaUrl(cursor.getString(cursor.getColumnIndex(
                            "answer_no_cta_url")));
                    noAnswer.setSubmitUrl(cursor.getString(cursor.getColumnIndex(
                            "answer_no_submit_url")));
                    noAnswer.setSubmitAnswer(answerNoSubmitAnswer);
                    poll.setNoAnswer(noAnswer);
                }

                String answerCancelSubmitAnswer = cursor.getString(cursor.getColumnIndex("answer_cancel_submit_answer"));
                if(!TextUtils.isEmpty(answerCancelSubmitAnswer)) {
                    PollAnswer cancelAnswer = new PollAnswer();
                    cancelAnswer.setLabel(cursor.getString(cursor.getColumnIndex(
                            "answer_cancel_label")));
                    cancelAnswer.setCtaUrl(cursor.getString(cursor.getColumnIndex(
                            "answer_cancel_cta_url")));
                    cancelAnswer.setSubmitUrl(cursor.getString(cursor.getColumnIndex(
                            "answer_cancel_submit_url")));
                    cancelAnswer.setSubmitAnswer(answerCancelSubmitAnswer);
                    poll.setCancelAnswer(cancelAnswer);
                }
            }

            return poll;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
