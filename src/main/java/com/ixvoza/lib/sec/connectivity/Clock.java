/*
 * Wall-clock time in epoch milliseconds, used to timestamp protocol log messages.
 */
package com.ixvoza.lib.sec.connectivity;

public final class Clock {
   private static Long cachedTime = null;

   public static long now() {
      return System.currentTimeMillis();
   }
}
