/*
 * Holds one href string read from a parsed link object.
 */
package com.ixvoza.homedoc.net.model;

public class AnswersLink {
   private String href;

   public String getHref() {
      return href;
   }
}
