package com.ixvoza.homedoc.net.model;

/**
 * One poll answer option: its shown text and its actions.
 */
public class PollAnswer {
   private String text;
   private PollActions actions;

   public String getText() {
      return text;
   }

   public PollActions getActions() {
      return actions;
   }
}
