/*
 * Wraps a single ContentValue held under the content key.
 */
package com.ixvoza.homedoc.net.model;

public class ContentWrapper {
   private ContentValue content;

   public ContentValue getContent() {
      return content;
   }
}
