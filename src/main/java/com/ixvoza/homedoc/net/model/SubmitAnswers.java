package com.ixvoza.homedoc.net.model;

/**
 * Answer-submission link: its href plus a nested next link.
 */
public class SubmitAnswers {
   private String href;
   private AnswersLink next;

   public String getHref() {
      return href;
   }

   public AnswersLink getNext() {
      return next;
   }
}
