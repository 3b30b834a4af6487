package com.ixvoza.homedoc.net.model;

import java.util.List;

/**
 * Parsed survey holding its id, title, meta labels, display conditions, ordered questions and its
 * action links.
 */
public class Survey {
   private String id;
   private String title;
   private SurveyMeta meta;
   private ShowConditions conditions;
   /**
    * Gson leaves this null if the questions key is absent.
    */
   private List<Question> questions;
   private SurveyActions links;

   public String getId() {
      return id;
   }

   public String getTitle() {
      return title;
   }

   public SurveyMeta getMeta() {
      return meta;
   }

   public List<Question> getQuestions() {
      return questions;
   }

   public SurveyActions getLinks() {
      return links;
   }

   public ShowConditions getConditions() {
      return conditions;
   }
}
