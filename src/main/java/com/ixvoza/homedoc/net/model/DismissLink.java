/*
 * Holds the href of a survey's dismiss link.
 */
package com.ixvoza.homedoc.net.model;

public class DismissLink {
   private String href;

   public String getHref() {
      return href;
   }
}
