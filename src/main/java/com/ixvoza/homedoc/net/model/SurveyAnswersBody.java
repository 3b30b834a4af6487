/*
 * Builds the JSON body for submitting survey answers. The constructor pairs each question id of
 * the config survey with the answer at the same position in a comma-separated string. toJson
 * writes surveyId, userId and those answers, and toRequestBody wraps that text for sending.
 */
package com.ixvoza.homedoc.net.model;

import android.text.TextUtils;

import com.ixvoza.homedoc.config.Survey;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyAnswersBody {
   private String surveyId;
   private String userId;
   /**
    * Keyed by question id, so two questions with the same id keep only the later answer.
    */
   private Map<String, String> answers = new HashMap<>();

   public SurveyAnswersBody(Survey survey, String answersStr) {
      surveyId = survey.getSurveyId();
      userId = survey.getUserId();

      // TextUtils.isEmpty covers both null and empty input, which leaves the map empty, so toJson
      // omits the answers key.
      if (!TextUtils.isEmpty(answersStr)) {
         // String.split drops trailing empty parts, so "a,," yields one element.
         final String[] splitAnswers = answersStr.split(",");
         // The loop runs over the question count, not the split length. The string must hold at
         // least one value per question: "a,b" with three questions throws
         // ArrayIndexOutOfBoundsException at index 2.
         for (int i = 0; i < survey.getQuestions().size(); i++) {
            answers.put(survey.getQuestion(i).getQuestionId(), splitAnswers[i]);
         }
      }
   }

   public String toJson() {
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("surveyId", surveyId);
         jsonObject.put("userId", userId);
         if (answers.size() > 0) {
            JSONObject answersJson = new JSONObject();

            for (Map.Entry<String, String> entry : answers.entrySet()) {
               final String answer = entry.getValue();
               final String question = entry.getKey();

               final JSONArray answerAry = new JSONArray();
               // Each value is sent as a one-element array holding the answer, a dot and the
               // question id. For example, answer "2" to question "q1" becomes "q1": ["2.q1"].
               answerAry.put(answer + "." + question);

               answersJson.put(entry.getKey(), answerAry);
            }

            jsonObject.put("answers", answersJson);
         }
      } catch (JSONException e) {
      }

      return jsonObject.toString();
   }

   public RequestBody toRequestBody() {
      // Sends the toJson text with a JSON media type and UTF-8 charset.
      return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson());
   }
}
