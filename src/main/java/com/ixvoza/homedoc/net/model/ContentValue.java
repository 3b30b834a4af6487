package com.ixvoza.homedoc.net.model;

/**
 * Rating scale of a survey question: bounds, step and the texts shown with it.
 */
public class ContentValue {
   /**
    * Neither setters nor a constructor fill these fields, so an unset int reads 0 and an unset
    * string reads null.
    */
   private int min;
   private int max;
   private int step;
   private String scaleInscription;
   private String minInscription;
   private String maxInscription;

   public int getMin() {
      return min;
   }

   public int getMax() {
      return max;
   }

   public int getStep() {
      return step;
   }

   public String getScaleInscription() {
      return scaleInscription;
   }

   public String getMinInscription() {
      return minInscription;
   }

   public String getMaxInscription() {
      return maxInscription;
   }
}
