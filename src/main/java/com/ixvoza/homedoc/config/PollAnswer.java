/*
 * Holds one poll answer: the label shown, an optional call-to-action link, and the URL and answer
 * value used to submit the vote. Poll fills it either from network data or from a database row,
 * and on reload treats a non-empty submit answer as the sign that the answer exists. Equality and
 * hashing cover all four fields null-safely, so two polls compare equal only when their answers
 * match field by field.
 */
package com.ixvoza.homedoc.config;

import java.io.Serializable;

public class PollAnswer implements Serializable {
    private String label;
    private String ctaUrl;
    private String submitUrl;
    /**
     * Must be non-empty for the answer to survive a reload, since Poll.loadFromDatabase skips
     * answers whose stored submit answer is empty.
     */
    private String submitAnswer;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public void setCtaUrl(String ctaUrl) {
        this.ctaUrl = ctaUrl;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }

    public void setSubmitUrl(String submitUrl) {
        this.submitUrl = submitUrl;
    }

    public String getSubmitAnswer() {
        return submitAnswer;
    }

    public void setSubmitAnswer(String submitAnswer) {
        this.submitAnswer = submitAnswer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PollAnswer that = (PollAnswer) o;

        // Each field is compared null-safely: two nulls match, and a null never matches a value.
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (ctaUrl != null ? !ctaUrl.equals(that.ctaUrl) : that.ctaUrl != null) return false;
        if (submitUrl != null ? !submitUrl.equals(that.submitUrl) : that.submitUrl != null)
            return false;
        return submitAnswer != null ? submitAnswer.equals(that.submitAnswer) : that.submitAnswer == null;
    }

    @Override
    public int hashCode() {
        int result = label != null ? label.hashCode() : 0;
        result = 31 * result + (ctaUrl != null ? ctaUrl.hashCode() : 0);
        result = 31 * result + (submitUrl != null ? submitUrl.hashCode() : 0);
        result = 31 * result + (submitAnswer != null ? submitAnswer.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Answer{" +
               "label='" + label + '\'' +
               ", ctaUrl='" + ctaUrl + '\'' +
               ", submitUrl='" + submitUrl + '\'' +
               ", submitAnswer='" + submitAnswer + '\'' +
               '}';
    }
}
