/*
 * Holds one rating question of a survey: its rank, id, title, question text, and the min, max and
 * step of its rating scale with three optional text labels. The Question-model constructor
 * validates server data and throws JSONException when the id, title, question text or rating
 * configuration is missing. The no-arg constructor plus setters is the path Survey.load2 uses to
 * rebuild questions from stored rows. Instances are Serializable and compare by value across every
 * field.
 */
package com.ixvoza.homedoc.config;

import android.text.TextUtils;

import com.ixvoza.homedoc.net.model.ContentValue;
import com.ixvoza.homedoc.net.model.Question;

import java.io.Serializable;

import org.json.JSONException;

@SuppressWarnings("HardCodedStringLiteral")
public class SurveyQuestion implements Serializable {

    /**
     * Copied as-is from the response; Survey stores and reloads questions in ascending order of
     * this value.
     */
    private int rank;
    private String questionId;
    private String title;
    private String question;
    /**
     * The three rating values come straight from the configuration content, with no range check
     * between them.
     */
    private int ratingMin;
    private int ratingMax;
    private int ratingStep;
    /**
     * The three labels are never validated and may be null.
     */
    private String scaleInscription;
    private String minInscription;
    private String maxInscription;

    public SurveyQuestion() {
        super();
    }

    /**
     * Checks the required parts in order and stops at the first missing one, so a question with
     * neither id nor title reports only "Missing question id".
     */
    public SurveyQuestion(com.ixvoza.homedoc.net.model.Question questionJson) throws JSONException {
        super();

        // Rank is an int, so it has no missing check; an absent rank reaches here as whatever the
        // model returns.
        this.rank = questionJson.getRank();

        if (TextUtils.isEmpty(questionJson.getId())) {
            throw new JSONException("Missing question id"); //NON-NLS
        }
        this.questionId = questionJson.getId();

        if (TextUtils.isEmpty(questionJson.getTitle())) {
            throw new JSONException("Missing question title"); //NON-NLS
        }
        this.title = questionJson.getTitle();

        if (TextUtils.isEmpty(questionJson.getQuestion())) {
            throw new JSONException("Missing question question"); //NON-NLS
        }
        this.question = questionJson.getQuestion();

        // The configuration and its content must both be present; otherwise no rating scale can be
        // read.
        if (questionJson.getConfiguration() == null || questionJson.getConfiguration().getContent() == null) {
            throw new JSONException("Missing question configuraation rating"); //NON-NLS
        }
        ContentValue val = questionJson.getConfiguration().getContent();
        ratingMin = val.getMin();
        ratingMax = val.getMax();
        ratingStep = val.getStep();
        scaleInscription = val.getScaleInscription();
        minInscription = val.getMinInscription();
        maxInscription = val.getMaxInscription();
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getRatingMin() {
        return ratingMin;
    }

    public void setRatingMin(int ratingMin) {
        this.ratingMin = ratingMin;
    }

    public int getRatingMax() {
        return ratingMax;
    }

    public void setRatingMax(int ratingMax) {
        this.ratingMax = ratingMax;
    }

    public int getRatingStep() {
        return ratingStep;
    }

    public void setRatingStep(int ratingStep) {
        this.ratingStep = ratingStep;
    }

    public String getScaleInscription() {
        return scaleInscription;
    }

    public void setScaleInscription(String scaleInscription) {
        this.scaleInscription = scaleInscription;
    }

    public String getMinInscription() {
        return minInscription;
    }

    public void setMinInscription(String minInscription) {
        this.minInscription = minInscription;
    }

    public String getMaxInscription() {
        return maxInscription;
    }

    public void setMaxInscription(String maxInscription) {
        this.maxInscription = maxInscription;
    }

    /**
     * Compares the primitive fields first, then the strings null-safely; there is no superclass
     * state to include.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SurveyQuestion that = (SurveyQuestion) o;

        if (rank != that.rank) return false;
        if (ratingMin != that.ratingMin) return false;
        if (ratingMax != that.ratingMax) return false;
        if (ratingStep != that.ratingStep) return false;
        if (questionId != null ? !questionId.equals(that.questionId) : that.questionId != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (question != null ? !question.equals(that.question) : that.question != null)
            return false;
        if (scaleInscription != null ? !scaleInscription.equals(that.scaleInscription) : that.scaleInscription != null)
            return false;
        if (minInscription != null ? !minInscription.equals(that.minInscription) : that.minInscription != null)
            return false;
        if (maxInscription != null ? !maxInscription.equals(that.maxInscription) : that.maxInscription != null)
            return false;

        return true;
    }

    /**
     * Uses the same fields as equals, so two questions that are equal always share a hash code.
     */
    @Override
    public int hashCode() {
        int result = rank;
        result = 31 * result + (questionId != null ? questionId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (question != null ? question.hashCode() : 0);
        result = 31 * result + ratingMin;
        result = 31 * result + ratingMax;
        result = 31 * result + ratingStep;
        result = 31 * result + (scaleInscription != null ? scaleInscription.hashCode() : 0);
        result = 31 * result + (minInscription != null ? minInscription.hashCode() : 0);
        result = 31 * result + (maxInscription != null ? maxInscription.hashCode() : 0);
        return result;
    }

    /**
     * Labels itself "Question" rather than the class name; Survey.toString embeds this text for
     * each question.
     */
    @Override
    public String toString() {
        return "Question{" +
                "rank=" + rank +
                ", id='" + questionId + '\'' +
                ", title='" + title + '\'' +
                ", question='" + question + '\'' +
                ", ratingMin=" + ratingMin +
                ", ratingMax=" + ratingMax +
                ", ratingStep=" + ratingStep +
                ", scaleInscription='" + scaleInscription + '\'' +
                ", minInscription='" + minInscription + '\'' +
                ", maxInscription='" + maxInscription + '\'' +
                '}';
    }
}
