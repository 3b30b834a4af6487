/*
 * Parsed poll holding its question text, display conditions, id, display details and three answer
 * options read from the yes, no and cancel relation keys.
 */
package com.ixvoza.homedoc.net.model;

public class Poll {
   private String question;
   private ShowConditions conditions;
   private String pollId;
   private PollDisplay display;
   /**
    * Each answer holds its own text and actions. If a relation key is missing from the JSON, Gson
    * leaves that field null and its getter returns null.
    */
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/poll/y-answer")
   private PollAnswer yesAnswer;
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/poll/n-answer")
   private PollAnswer noAnswer;
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/poll/x-answer")
   private PollAnswer cancelAnswer;

   public String getQuestion() {
      return question;
   }

   public ShowConditions getConditions() {
      return conditions;
   }

   public String getPollId() {
      return pollId;
   }

   public PollDisplay getDisplay() {
      return display;
   }

   public PollAnswer getYesAnswer() {
      return yesAnswer;
   }

   public PollAnswer getNoAnswer() {
      return noAnswer;
   }

   public PollAnswer getCancelAnswer() {
      return cancelAnswer;
   }
}
