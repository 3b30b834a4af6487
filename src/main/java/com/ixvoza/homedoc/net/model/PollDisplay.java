package com.ixvoza.homedoc.net.model;

/**
 * Display details for a poll: its label and its image.
 */
public class PollDisplay {
   private PollLabel label;
   private PollImage image;

   public PollLabel getLabel() {
      return label;
   }

   public PollImage getImage() {
      return image;
   }
}
