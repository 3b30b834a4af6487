package com.ixvoza.homedoc.net.model;

/**
 * How the poll is presented.
 */
public class PollDisplay {
   private PollLabel label;

   public PollLabel getLabel() {
      return label;
   }
}
