/*
 * Maps the my-next-item relation key in a links object to its NextItemLink.
 */
package com.ixvoza.homedoc.net.model;

public class MyNextItemLinks {
   @com.google.gson.annotations.SerializedName("http://a42.ixvoza.com/rels/sps/my-next-item")
   private NextItemLink myNextItem;

   public NextItemLink getMyNextItem() {
      return myNextItem;
   }
}
