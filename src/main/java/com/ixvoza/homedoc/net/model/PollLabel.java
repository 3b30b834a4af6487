package com.ixvoza.homedoc.net.model;

/**
 * Holds the label text shown on a poll.
 */
public class PollLabel {
   private String text;

   public String getText() {
      return text;
   }
}
