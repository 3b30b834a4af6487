/*
 * Holds the href of a poll answer's call-to-action link.
 */
package com.ixvoza.homedoc.net.model;

public class CtaLink {
   private String href;

   public String getHref() {
      return href;
   }
}
