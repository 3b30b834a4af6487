/*
 * Event kinds whose toString gives the lowercase value that Event stores as event-type.
 */
package com.ixvoza.lib.sec;

public enum  EventType {
   CLIENT("client"),
   REQUEST("request"),
   INTERNAL("internal");

   private final String value;

   private EventType(String value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return this.value;
   }
}
