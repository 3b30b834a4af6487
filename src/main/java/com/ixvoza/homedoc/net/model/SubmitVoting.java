package com.ixvoza.homedoc.net.model;

/**
 * Vote-submission endpoint: the href to send to and the body to send.
 */
public class SubmitVoting {
   private String href;
   private SubmitVotingBody body;

   public String getHref() {
      return href;
   }

   public SubmitVotingBody getBody() {
      return body;
   }
}
