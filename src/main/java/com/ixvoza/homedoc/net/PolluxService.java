/*
 * Declares the Retrofit calls for the home document, the next item, poll votes and survey answers;
 * every call but the home document takes its full target URL when called.
 */
package com.ixvoza.homedoc.net;

import com.ixvoza.homedoc.net.model.AnswerSubmission;
import com.ixvoza.homedoc.net.model.Links;
import com.ixvoza.homedoc.net.model.NextItem;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Interface for Pollux and Survey calls
 */
public interface PolluxService
{
  /**
   * "." resolves to the base URL itself, which ApiClient always ends with a slash.
   */
  @GET(".")
  Call<Links> getHomeDocument();

  @GET
  Call<NextItem> fetchDocument(@Url String nextUrl, @Header("Cache-Control") String cacheControl);

  @POST
  Call<Void> submitPollVote(@Url String submissionUrl, @Body AnswerSubmission answer);

  @POST
  Call<Void> submitSurveyAnswer(@Url String answerSubmitUrl, @Body RequestBody body);
}
