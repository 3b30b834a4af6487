package com.ixvoza.homedoc.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ixvoza.homedoc.Logger;
import com.ixvoza.homedoc.config.EmptyItem;
import com.ixvoza.homedoc.config.Item;
import com.ixvoza.homedoc.config.Poll;
import com.ixvoza.homedoc.config.Survey;
import com.ixvoza.homedoc.config.VoteChoice;
import com.ixvoza.net.exception.NetworkUnavailableException;
import com.ixvoza.homedoc.net.model.AnswerSubmission;
import com.ixvoza.homedoc.net.model.Links;
import com.ixvoza.homedoc.net.model.NextItem;
import com.ixvoza.homedoc.net.model.SurveyAnswersBody;
import com.ixvoza.net.pollux.retrofit.ApiClientBuilder;
import com.ixvoza.net.pollux.retrofit.ResponseData;
import com.ixvoza.homedoc.storage.DatabaseHelper;
import com.ixvoza.homedoc.storage.Preferences;
import com.ixvoza.homedoc.storage.PreferencesHelper;

import java.io.IOException;

import okhttp3.Headers;

import org.json.JSONException;

import retrofit2.Response;

public class PolluxClient
{
  /**
   * Shared service built lazily by getService; stays null until the first call with a connection
   * and a stored URL, and reset() clears it so the next call rebuilds it.
   */
  private static PolluxService instance;

  /** Reset PolluxClient singleton instance */
  public static void reset()
  {
    // Clearing it makes the next getService re-read the URL and headers from preferences.
    instance = null;
  }

  /**
   * Check if network is connected
   * @param context context used for providing application context
   * @return true if network is connected
   */
  public static boolean isNetworkConnected(Context context)
  {
    ConnectivityManager c = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isConnected = false;

    // getActiveNetworkInfo() returns null when no network is active; the resulting exception is
    // swallowed so the answer is simply false.
    try
    {
      isConnected = c.getActiveNetworkInfo().isConnected();
    }
    catch (Exception e)
    {
    }

    return isConnected;
  }

  /**
   * Returns instance of PolluxService
   * @param context context used for providing application context
   * @return instance of PolluxService
   * @throws NetworkUnavailableException
   */
  public static PolluxService getService(Context context) throws NetworkUnavailableException
  {
    // Checked on every call, even when the service is already cached, so no request is attempted
    // offline.
    if (!isNetworkConnected(context))
      throw new NetworkUnavailableException();

    if (instance == null)
    {
      Preferences preferences = PreferencesHelper.createPreferences(context);
      String url = preferences.getString("home_doc_url");

      // Without a stored base URL no service can be built; this is a setup error, not a network
      // one.
      if (TextUtils.isEmpty(url))
        throw new IllegalStateException("Pollux must be initialized");

      ApiClientBuilder builder = new ApiClientBuilder();
      Headers headers = parseAdditionalHeaders(preferences);

      // Stored headers replace the builder's defaults, and the Accept header is added on top
      // afterwards, so it is always sent.
      if (headers != null)
        builder.setHeaders(headers);

      instance = builder
          .setLogger(Logger.getListener())
          .addHeader("Accept", "application/vnd.vodafone.a42+json")
          .build()
          .createService(context, url, PolluxService.class);
    }

    return instance;
  }

  /**
   * Parse preferences for additional header rules
   * @param preferences preferences object
   * @return headers built from the stored header lines
   */
  public static Headers parseAdditionalHeaders(Preferences preferences)
  {
    String headersString = preferences.getString("additional_headers");

    // A missing preference yields null and keeps the builder defaults; an empty string still
    // produces a builder, with no headers.
    if (headersString == null)
      return null;

    Headers.Builder builder = new Headers.Builder();
    // Each newline-separated line is one header, e.g. "X-A: 1\nX-B: 2" gives two headers.
    String[] split = headersString.split("\n");

    for (String s : split)
    {
      if (s.trim().isEmpty())
        continue;
      builder.add(s);
    }

    return builder.build();
  }

  /**
   * Fetches current home document from server
   * @param context application context
   * @return home document model
   * @throws NetworkUnavailableException
   * @throws IOException
   */
  public static Links getHomeDocument(Context context) throws NetworkUnavailableException, IOException
  {
    Response<Links> response = getService(context).getHomeDocument().execute();
    return ResponseData.parse(Links.class, response);
  }

  /**
   * Fetch new document
   * @param context application context
   * @param nextItemUrl URL of the new document
   * @param noCache if must use no-cache header
   * @return next item model
   * @throws NetworkUnavailableException
   * @throws IOException
   */
  public static NextItem getDocument(Context context, String nextItemUrl, boolean noCache)
      throws NetworkUnavailableException, IOException
  {
    // A null header value makes Retrofit leave Cache-Control out of the request.
    String nocache = noCache ? "no-cache" : null;
    Response<NextItem> response = getService(context).fetchDocument(nextItemUrl, nocache).execute();
    return ResponseData.parse(NextItem.class, response);
  }

  /**
   * Submit answer for displayed Item
   *
   * @param context context used for providing application context
   * @param answer selected answer, prefixed with "poll:" or "survey:"
   * @return true for successfull user action
   */
  public static boolean submitVote(Context context, String answer)
      throws NetworkUnavailableException, IOException
  {
    boolean result;
    Item item = Item.load(context);
    Preferences preferences = PreferencesHelper.createPreferences(context);

    // With no stored item the pending vote can never be sent, so it is dropped.
    if (item == null)
    {
      // Invalid state
      preferences.remove("user_vote");
      result = false;
    }
    else
    {
      Response<Void> response;

      // The answer carries its kind as a prefix; for "poll:YES" the rest must be a VoteChoice
      // name, otherwise valueOf throws IllegalArgumentException. The cast also assumes the stored
      // item really is a Poll.
      if (answer.startsWith("poll:"))
      {
        Poll poll = (Poll)item;
        VoteChoice choiceVote = VoteChoice.valueOf(answer.substring("poll:".length()));
        String answerUrl = poll.getAnswer(choiceVote).getSubmitUrl();
        AnswerSubmission submission = new AnswerSubmission(poll, choiceVote);
        response = getService(context).submitPollVote(answerUrl, submission).execute();
      }
      else if (answer.startsWith("survey:"))
      {
        Survey survey = (Survey)item;

        String surveyAnswer = answer.substring("survey:".length());
        // An empty answer after "survey:" means the survey was dismissed, so the dismiss URL is
        // used instead of the answers URL.
        String urlToCall = surveyAnswer.isEmpty() ? survey.getSubmitDismissUrl() : survey.getSubmitAnswersUrl();
        SurveyAnswersBody body = new SurveyAnswersBody(survey, surveyAnswer);

        response = getService(context).submitSurveyAnswer(urlToCall, body.toRequestBody()).execute();
      }
      else
      {
        // An unknown prefix is discarded rather than retried.
        preferences.remove("user_vote");
        return false;
      }

      // Local state is cleared only after the server accepts, so a failed submission keeps the
      // vote for a later attempt.
      if (response.isSuccessful())
      {
        // Remove users last vote in preferences
        preferences.remove("user_vote");
        preferences.remove("current_user_actions");

        // Remove current poll or survey from local database
        SQLiteDatabase db = null;

        try
        {
          db = new DatabaseHelper(context).getWritableDatabase();
          // Both tables are cleared in one transaction so polls and surveys are never left
          // half-deleted.
          db.beginTransaction();

          db.delete("polls", null, null);
          db.delete("surveys", null, null);

          db.setTransactionSuccessful();
        }
        finally
        {
          if (db != null)
          {
            db.endTransaction();
            db.close();
          }
        }
      }

      // Failed responses leave the stored vote and item untouched.
      result = response.isSuccessful();
    }

    return result;
  }

  /**
   * Stores specified document as current item in database
   * @param context application context
   * @param nextItem next item data
   */
  public static void storeDocument(Context context, NextItem nextItem)
      throws JSONException
  {
    Item currentRecord = null;

    // Exactly one of poll, survey or empty item is recorded; a document with neither becomes an
    // EmptyItem.
    try
    {
      if (nextItem.hasPoll())
        currentRecord = new Poll(context, nextItem.getPoll());
      else if (nextItem.hasSurvey())
        currentRecord = new Survey(context, nextItem.getSurvey());
      else
        currentRecord = new EmptyItem();
    }
    catch (JSONException e)
    {
      // On a parse failure an EmptyItem is still marked shown in finally before the exception
      // reaches the caller.
      currentRecord = new EmptyItem();
      throw e;
    }
    finally
    {
      if (currentRecord != null)
        currentRecord.markShown(context);
    }
  }
}
