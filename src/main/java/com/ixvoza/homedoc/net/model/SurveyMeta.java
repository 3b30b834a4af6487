package com.ixvoza.homedoc.net.model;

/**
 * A label and value pair describing the survey.
 */
public class SurveyMeta {
   private String label;
   private String value;

   public String getLabel() {
      return label;
   }

   public String getValue() {
      return value;
   }
}
