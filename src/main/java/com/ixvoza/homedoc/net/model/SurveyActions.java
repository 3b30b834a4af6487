package com.ixvoza.homedoc.net.model;

/**
 * Links on a survey: the self link, plus the answer-submission and dismiss links read from their
 * relation keys.
 */
public class SurveyActions {
   private SelfLink self;
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/survey/submit-answers")
   private SubmitAnswers submitAnswers;
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/survey/submit-dismiss")
   private DismissLink submitDismiss;

   public SelfLink getSelf() {
      return self;
   }

   public SubmitAnswers getSubmitAnswers() {
      return submitAnswers;
   }

   public DismissLink getSubmitDismiss() {
      return submitDismiss;
   }
}
