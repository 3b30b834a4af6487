/*
 * Read-only holder for one survey question: id, rank, title, question text and a ContentWrapper
 * configuration. It has getters only, with no setters or checks, so values are filled from
 * outside.
 */
package com.ixvoza.homedoc.net.model;

/**
 * One survey question with its rating scale.
 */
public class Question {
   private String id;
   private int rank;
   private String title;
   private String question;
   private ContentWrapper configuration;

   public String getId() {
      return id;
   }

   public int getRank() {
      return rank;
   }

   public String getTitle() {
      return title;
   }

   public String getQuestion() {
      return question;
   }

   public ContentWrapper getConfiguration() {
      return configuration;
   }
}
