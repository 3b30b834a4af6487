package com.ixvoza.homedoc.net.model;

/**
 * A label and value pair describing the survey, and the labels of its submit and dismiss buttons.
 */
public class SurveyMeta {
   private String label;
   private String value;
   private String submitLabel;
   private String dismissLabel;

   public String getLabel() {
      return label;
   }

   public String getValue() {
      return value;
   }

   public String getSubmitLabel() {
      return submitLabel;
   }

   public String getDismissLabel() {
      return dismissLabel;
   }
}
