package com.ixvoza.homedoc.net.model;

/**
 * Image shown with a poll.
 */
public class PollImage {
   /**
    * No setter or constructor sets this field, so getUrl returns null until something else fills
    * it.
    */
   private String url;

   public String getUrl() {
      return url;
   }
}
