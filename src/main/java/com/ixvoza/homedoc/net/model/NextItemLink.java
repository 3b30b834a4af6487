/*
 * Holds the href of the my-next-item link.
 */
package com.ixvoza.homedoc.net.model;

public class NextItemLink {
   private String href;

   public String getHref() {
      return href;
   }
}
