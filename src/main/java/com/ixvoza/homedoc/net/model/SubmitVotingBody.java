package com.ixvoza.homedoc.net.model;

/**
 * Values a vote submission carries: the poll, the user and the answer.
 */
public class SubmitVotingBody {
   /**
    * These fields have no setters, and an unset field reads null.
    */
   private String answer;
   private String pollId;
   private String userId;

   public String getAnswer() {
      return answer;
   }

   public String getPollId() {
      return pollId;
   }

   public String getUserId() {
      return userId;
   }
}
