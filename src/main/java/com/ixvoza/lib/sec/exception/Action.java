package com.ixvoza.lib.sec.exception;

/**
 * Represents the all available configuration that are delivered by the Server
 * with each answer to the SecLib.
 *
 */
public enum Action {

   /**
    * Instructions a failed exchange returns to the caller.
    */
   WAIT_FOR_INTERNET,
   WAIT_FOR_MOBILE_INTERNET,
   WAIT,
   RESET,
   SLEEP,
   RESET_APIX_TOKEN;
}
