/*
 * Request body for a single poll vote: it takes the survey id and user id from the config poll,
 * and the answer from the yes, no or cancel answer that matches the vote.
 */
package com.ixvoza.homedoc.net.model;

import com.ixvoza.homedoc.config.Poll;
import com.ixvoza.homedoc.config.VoteChoice;

public class AnswerSubmission {
   private String surveyId;
   private String userId;
   private String answer;

   public AnswerSubmission() {
   }

   public AnswerSubmission(Poll poll, VoteChoice vote) {
      surveyId = poll.getId();
      userId = poll.getUserId();
      // A vote that is neither YES nor NO, including null, falls through to the cancel answer.
      if (vote == VoteChoice.YES) {
         answer = poll.getYesAnswer().getSubmitAnswer();
      } else if (vote == VoteChoice.NO) {
         answer = poll.getNoAnswer().getSubmitAnswer();
      } else {
         answer = poll.getCancelAnswer().getSubmitAnswer();
      }
   }
}
