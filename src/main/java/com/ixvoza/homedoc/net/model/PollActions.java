package com.ixvoza.homedoc.net.model;

/**
 * Actions behind one poll answer: a call-to-action link and a vote-submission endpoint, each read
 * from its own relation key.
 */
public class PollActions {
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/poll/cta-link")
   private CtaLink ctaLink;
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/poll/submit-voting")
   private SubmitVoting submitVoting;

   public CtaLink getCtaLink() {
      return ctaLink;
   }

   public SubmitVoting getSubmitVoting() {
      return submitVoting;
   }
}
