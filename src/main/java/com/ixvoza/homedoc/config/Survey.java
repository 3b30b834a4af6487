/*
 * Builds a survey from a server response model, checking each required part and throwing
 * JSONException when one is missing, then stores it in and restores it from the "surveys" table.
 * The constructor calls load2 first, so it can flag the survey as new when no survey is stored or
 * the stored id differs. markShown writes one row per question, each repeating the survey-level
 * columns. load2 reverses this: it takes the survey fields from the first row and one question
 * from every row, in question_rank order. saveUserVote keeps answers in a single preference
 * string, not in the table.
 */
package com.ixvoza.homedoc.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvoza.homedoc.net.model.AnswersLink;
import com.ixvoza.homedoc.net.model.DismissLink;
import com.ixvoza.homedoc.net.model.Question;
import com.ixvoza.homedoc.net.model.ShowConditions;
import com.ixvoza.homedoc.net.model.SubmitAnswers;
import com.ixvoza.homedoc.net.model.SurveyActions;
import com.ixvoza.homedoc.storage.DatabaseHelper;
import com.ixvoza.homedoc.storage.PreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Show conditions, shown count and the new-item flag live in Item and are set here through
 * inherited methods; Serializable lets the whole survey, questions included, be passed as one
 * object.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class Survey extends Item implements Serializable {

    /**
     * Required non-empty by the response constructor, and the key compared with the stored survey
     * to decide whether this one is new.
     */
    private String surveyId;
    /**
     * Filled from the href of the submit-answers "next" link, which must be non-empty.
     */
    private String userId;
    private String title;
    private String submitLabel;
    private String dismissLabel;
    /**
     * Holds at least one question after the response constructor; on a no-arg instance it stays
     * null until setQuestions, which markShown and getQuestion rely on.
     */
    private List<SurveyQuestion> questions;
    /**
     * Optional: taken from the "self" link href, and left null when the links or the self link are
     * absent.
     */
    private String iconUrl;
    /**
     * Both submit URLs are required non-empty by the response constructor.
     */
    private String submitAnswersUrl;
    private String submitDismissUrl;

    public Survey() {
        super();
    }

    public Survey(final Context context, final com.ixvoza.homedoc.net.model.Survey surveyResponse) throws JSONException {
        super();
        // Read before parsing so the id check at the end compares against the stored survey; null
        // means the table has no rows.
        final Survey previous = load2(context);
        // A NullPointerException anywhere in this block, for example from null conditions, is
        // rethrown by the catch below as JSONException("Missing JSON object").
        try {
            final ShowConditions conditions = surveyResponse.getConditions();
            setMinDaysSinceStatisticsReset(conditions.getMinDaysSinceStatisticsReset());
            setMaxDaysSinceAppLastUsed(conditions.getMaxDaysSinceAppLastUsed());
            setMinUserActionsSinceStatisticsReset(conditions.getMinUserActionsSinceStatisticsReset());
            if (TextUtils.isEmpty(surveyResponse.getId())) {
                throw new JSONException("Missing id"); //NON-NLS
            }
            surveyId = surveyResponse.getId();
            if (TextUtils.isEmpty(surveyResponse.getTitle())) {
                throw new JSONException("Missing title"); //NON-NLS
            }
            title = surveyResponse.getTitle();

            // Only the meta object is required; either label inside it may still be null or empty.
            if (surveyResponse.getMeta() == null) {
                throw new JSONException("Missing labels"); //NON-NLS
            }
            submitLabel = surveyResponse.getMeta().getSubmitLabel();
            dismissLabel = surveyResponse.getMeta().getDismissLabel();

            List<Question> questionList = surveyResponse.getQuestions();
            // An empty list is rejected the same as null, so every parsed survey has at least one
            // question.
            if (questionList == null || questionList.size() < 1) {
                throw new JSONException("Missings questions");  //NON-NLS
            }
            questions = new ArrayList<>(questionList.size());
            // Each SurveyQuestion constructor validates its own fields and may throw
            // JSONException, which aborts this constructor too.
            for (final Question question : questionList) {
                questions.add(new SurveyQuestion(question));
            }

            final SurveyActions surveyActions = surveyResponse.getLinks();
            // A null links object only skips the icon here; the getSubmitAnswers call that follows
            // then throws NullPointerException, which the catch reports as a missing JSON object.
            if (surveyActions != null) {
                if (surveyActions.getSelf() != null) {
                    iconUrl = surveyActions.getSelf().getHref();
                }
            }

            final SubmitAnswers submitAnswers = surveyActions.getSubmitAnswers();
            if (submitAnswers == null) {
                throw new JSONException("Missing submit answers"); //NON-NLS
            } else {
                if (TextUtils.isEmpty(submitAnswers.getHref())) {
                    throw new JSONException("Missing submit answers url"); //NON-NLS
                } else {
                    submitAnswersUrl = submitAnswers.getHref();
                }

                AnswersLink answersLink = submitAnswers.getNext();
                if (answersLink == null) {
                    throw new JSONException("Missing submit answers data"); //NON-NLS
                }
                if (TextUtils.isEmpty(answersLink.getHref())) {
                    throw new JSONException("Missing submit answers data user id"); //NON-NLS
                }
                userId = answersLink.getHref();
            }

            DismissLink dismissLink = surveyActions.getSubmitDismiss();
            if (dismissLink == null) {
                throw new JSONException("Missing submit dismiss"); //NON-NLS
            }
            if (TextUtils.isEmpty(dismissLink.getHref())) {
                throw new JSONException("Missing submit dismiss url"); //NON-NLS
            } else {
                submitDismissUrl = dismissLink.getHref();
            }

            // Example: stored id "a" and parsed id "b" give true, as does an empty table; a
            // matching id "a" gives false.
            setNewItem(previous == null || !TextUtils.equals(getSurveyId(), previous.getSurveyId()));
        } catch (NullPointerException e) {
            throw new JSONException("Missing JSON object"); //NON-NLS
        }
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubmitLabel() {
        return submitLabel;
    }

    public void setSubmitLabel(String submitLabel) {
        this.submitLabel = submitLabel;
    }

    public String getDismissLabel() {
        return dismissLabel;
    }

    public void setDismissLabel(String dismissLabel) {
        this.dismissLabel = dismissLabel;
    }

    public List<SurveyQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<SurveyQuestion> questions) {
        this.questions = questions;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSubmitAnswersUrl() {
        return submitAnswersUrl;
    }

    public void setSubmitAnswersUrl(String submitAnswersUrl) {
        this.submitAnswersUrl = submitAnswersUrl;
    }

    public String getSubmitDismissUrl() {
        return submitDismissUrl;
    }

    public void setSubmitDismissUrl(String submitDismissUrl) {
        this.submitDismissUrl = submitDismissUrl;
    }

    /**
     * Adds Item's state through super.equals, then compares every field here; questions match only
     * in the same order and by SurveyQuestion.equals.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        Survey survey = (Survey) o;
        if (surveyId != null ? !surveyId.equals(survey.surveyId) : survey.surveyId != null) return false;
        if (userId != null ? !userId.equals(survey.userId) : survey.userId != null) return false;
        if (title != null ? !title.equals(survey.title) : survey.title != null) return false;
        if (submitLabel != null ? !submitLabel.equals(survey.submitLabel) : survey.submitLabel != null)
            return false;
        if (dismissLabel != null ? !dismissLabel.equals(survey.dismissLabel) : survey.dismissLabel != null)
            return false;
        if (questions != null ? !questions.equals(survey.questions) : survey.questions != null)
            return false;
        if (iconUrl != null ? !iconUrl.equals(survey.iconUrl) : survey.iconUrl != null) return false;
        if (submitAnswersUrl != null ? !submitAnswersUrl.equals(survey.submitAnswersUrl) : survey.submitAnswersUrl != null)
            return false;
        if (submitDismissUrl != null ? !submitDismissUrl.equals(survey.submitDismissUrl) : survey.submitDismissUrl != null)
            return false;
        return true;
    }

    /**
     * Starts from super.hashCode and folds in the same fields equals uses, so equal surveys hash
     * equally.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (surveyId != null ? surveyId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (submitLabel != null ? submitLabel.hashCode() : 0);
        result = 31 * result + (dismissLabel != null ? dismissLabel.hashCode() : 0);
        result = 31 * result + (questions != null ? questions.hashCode() : 0);
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        result = 31 * result + (submitAnswersUrl != null ? submitAnswersUrl.hashCode() : 0);
        result = 31 * result + (submitDismissUrl != null ? submitDismissUrl.hashCode() : 0);
        return result;
    }

    /**
     * Questions print through SurveyQuestion.toString, and Item's own string is appended after a
     * space.
     */
    @Override
    public String toString() {
        return "Survey{" +
                "id='" + surveyId + '\'' +
                ", userId='" + userId + '\'' +
                ", title='" + title + '\'' +
                ", submitLabel='" + submitLabel + '\'' +
                ", dismissLabel='" + dismissLabel + '\'' +
                ", questions=" + questions +
                ", iconUrl='" + iconUrl + '\'' +
                ", submitAnswersUrl='" + submitAnswersUrl + '\'' +
                ", submitDismissUrl='" + submitDismissUrl + '\'' +
                '}' + " " + super.toString();
    }

    @Override
    public ItemType getType() {
        return ItemType.SURVEY;
    }

    /**
     * Runs Item's shown handling first, then writes this survey into the "surveys" table as one
     * row per question so load2 can rebuild it.
     */
    @Override
    public void markShown(final Context context) {
        super.markShown(context);

        SQLiteDatabase db = null;
        try {
            // setTransactionSuccessful and endTransaction below expect this database to be inside
            // a transaction, so the rows are committed together or not at all.
            db = openForClearing(context);
            ContentValues values = new ContentValues();
            values.put("id", surveyId);
            values.put("user_id", userId);
            // The three show conditions are stored from Item's getters and read back with getInt
            // in load2.
            values.put("min_days_since_statistics_reset_millis", getMinDaysSinceStatisticsReset());
            values.put("max_days_since_app_last_used_millis", getMaxDaysSinceAppLastUsed());
            values.put("min_user_actions_since_statistics_reset", getMinUserActionsSinceStatisticsReset());
            values.put("title", title);
            values.put("submit_label", submitLabel);
            values.put("dismiss_label", dismissLabel);
            values.put("icon_url", iconUrl);
            values.put("submit_answers_url", submitAnswersUrl);
            values.put("submit_dismiss_url", submitDismissUrl);

            // one row per question, each carrying the survey's own columns
            for (SurveyQuestion question : questions) {
                // Copies the shared survey columns into each row; a three-question survey yields
                // three rows with the same id, title and URLs and each question's own rank.
                ContentValues questionValues = new ContentValues(values);
                questionValues.put("question_rank", question.getRank());
                questionValues.put("question_id", question.getQuestionId());
                questionValues.put("question_title", question.getTitle());
                questionValues.put("question_question", question.getQuestion());
                questionValues.put("question_rating_min", question.getRatingMin());
                questionValues.put("question_rating_max", question.getRatingMax());
                questionValues.put("question_rating_step", question.getRatingStep());
                questionValues.put("question_scale_inscription", question.getScaleInscription());
                questionValues.put("question_min_inscription", question.getMinInscription());
                questionValues.put("question_max_inscription", question.getMaxInscription());

                // SQLiteDatabase.insert reports a failed insert by returning -1 instead of
                // throwing, so a failed row does not stop the loop.
                db.insert("surveys", null, questionValues);
            }

            // Reached only when the loop finishes; if an exception escapes before this,
            // endTransaction in the finally rolls the inserts back.
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Stores the ratings as one "user_vote" preference string prefixed with "survey:"; only a null
     * or empty vote also bumps the shown count, stores the bare prefix and returns.
     */
    public void saveUserVote(final Context context, List<Integer> vote) {
        if (vote == null || vote.size() < 1) {
            incrementShownCount(context);
            PreferencesHelper.createPreferences(context).putString("user_vote", "survey:"); //NON-NLS
            return;
        }
        final StringBuilder tb = new StringBuilder();
        // Example: ratings [4, 2, 5] build ",4,2,5"; deleting the first character and inserting
        // the prefix gives "survey:4,2,5".
        for (int questionRating : vote) {
            tb.append(",").append(questionRating); //NON-NLS
        }
        // The list is non-empty here, so the builder always starts with a comma to drop.
        tb.deleteCharAt(0);
        tb.insert(0, "survey:"); //NON-NLS
        PreferencesHelper.createPreferences(context).putString("user_vote", tb.toString());
    }

    /**
     * pos is a zero-based index into questions, valid from 0 to size minus one; anything else
     * makes List.get throw.
     */
    public SurveyQuestion getQuestion(int pos) {
        return questions.get(pos);
    }

    /**
     * Rebuilds the stored survey from every row of the "surveys" table, or returns null when the
     * table is empty. Both the cursor and the database are closed in the finally block, even on
     * failure.
     */
    public static Survey load2(final Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Survey survey = null;
        try {
            db = new DatabaseHelper(context).getWritableDatabase();
            // Ordering by question_rank restores the questions in rank order whatever order the
            // rows were inserted in.
            cursor = db.query("surveys", null, null, null, null, null, "question_rank");
            if (cursor.moveToFirst()) {
                survey = new Survey();
                // Survey-level columns are read from the first row only; markShown writes the same
                // values into every row.
                survey.setSurveyId(cursor.getString(cursor.getColumnIndex("id")));
                survey.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                survey.setMinDaysSinceStatisticsReset(cursor.getInt(cursor.getColumnIndex("min_days_since_statistics_reset_millis")));
                survey.setMaxDaysSinceAppLastUsed(cursor.getInt(cursor.getColumnIndex("max_days_since_app_last_used_millis")));
                survey.setMinUserActionsSinceStatisticsReset(cursor.getInt(cursor.getColumnIndex("min_user_actions_since_statistics_reset")));
                survey.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                survey.setSubmitLabel(cursor.getString(cursor.getColumnIndex("submit_label")));
                survey.setDismissLabel(cursor.getString(cursor.getColumnIndex("dismiss_label")));
                survey.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
                survey.setSubmitAnswersUrl(cursor.getString(cursor.getColumnIndex("submit_answers_url")));
                survey.setSubmitDismissUrl(cursor.getString(cursor.getColumnIndex("submit_dismiss_url")));

                List<SurveyQuestion> questions = new ArrayList<>();
                // do-while, because moveToFirst already sits on the first row and that row also
                // holds the first question.
                do {
                    SurveyQuestion question = new SurveyQuestion();
                    question.setRank(cursor.getInt(cursor.getColumnIndex("question_rank")));
                    question.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
                    question.setTitle(cursor.getString(cursor.getColumnIndex("question_title")));
                    question.setQuestion(cursor.getString(cursor.getColumnIndex("question_question")));
                    question.setRatingMin(cursor.getInt(cursor.getColumnIndex("question_rating_min")));
                    question.setRatingMax(cursor.getInt(cursor.getColumnIndex("question_rating_max")));
                    question.setRatingStep(cursor.getInt(cursor.getColumnIndex("question_rating_step")));
                    question.setScaleInscription(cursor.getString(cursor.getColumnIndex("question_scale_inscription")));
                    question.setMinInscription(cursor.getString(cursor.getColumnIndex("question_min_inscription")));
                    question.setMaxInscription(cursor.getString(cursor.getColumnIndex("question_max_inscription")));
                    questions.add(question);
                } while (cursor.moveToNext());
                survey.setQuestions(questions);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return survey;
    }

}
