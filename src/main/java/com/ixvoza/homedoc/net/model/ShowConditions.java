package com.ixvoza.homedoc.net.model;

/**
 * Three integer thresholds read from hyphenated JSON keys. Poll and Survey each carry one
 * ShowConditions.
 */
public class ShowConditions {
   /**
    * These are primitive ints, so a key missing from the JSON leaves the value at 0 instead of
    * null.
    */
   @com.google.gson.annotations.SerializedName("min-days-since-statistics-reset")
   private int minDaysSinceStatisticsReset;
   @com.google.gson.annotations.SerializedName("max-days-since-app-last-used")
   private int maxDaysSinceAppLastUsed;
   @com.google.gson.annotations.SerializedName("min-user-actions-since-statistics-reset")
   private int minUserActionsSinceStatisticsReset;

   public int getMinDaysSinceStatisticsReset() {
      return minDaysSinceStatisticsReset;
   }

   public int getMaxDaysSinceAppLastUsed() {
      return maxDaysSinceAppLastUsed;
   }

   public int getMinUserActionsSinceStatisticsReset() {
      return minUserActionsSinceStatisticsReset;
   }
}
