package com.ixvoza.homedoc.net.model;

/**
 * Holds a survey's self href.
 */
public class SelfLink {
   private String href;

   public String getHref() {
      return href;
   }
}
