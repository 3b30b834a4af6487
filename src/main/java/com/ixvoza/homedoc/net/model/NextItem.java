package com.ixvoza.homedoc.net.model;

import com.ixvoza.net.pollux.retrofit.ResponseData;

/**
 * The poll and survey are each read from their own relation key, and either or both may be absent.
 * hasPoll and hasSurvey report which one Gson filled.
 */
public class NextItem extends ResponseData {
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/my-next-poll")
   private Poll poll;
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/my-next-survey")
   private Survey survey;

   public Poll getPoll() {
      return poll;
   }

   public Survey getSurvey() {
      return survey;
   }

   public boolean hasPoll() {
      return poll != null;
   }

   public boolean hasSurvey() {
      return survey != null;
   }
}
