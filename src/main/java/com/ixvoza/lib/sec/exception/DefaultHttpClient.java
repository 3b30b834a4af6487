/*
 * Sends an HttpRequest and turns any outcome other than a status the code accepts into a
 * SecProtocolException carrying an Action and an optional delay. send validates its arguments,
 * runs request.execute and rejects a null result, then maps the status code through checkStatus.
 * Network failures become WAIT_FOR_INTERNET and other failures become WAIT. HttpClient.send
 * declares no checked exceptions, so every throwable leaves through rethrowUnchecked, and callers
 * must catch SecProtocolException even though the compiler does not require it.
 */
package com.ixvoza.lib.sec.exception;

import android.content.Context;

import com.ixvoza.lib.sec.connectivity.Clock;
import com.ixvoza.lib.sec.connectivity.HttpResult;
import com.ixvoza.lib.sec.util.SecLog;

import java.io.IOException;
import java.net.URL;
import java.security.InvalidParameterException;

public final class DefaultHttpClient implements HttpClient {

   @Override
   public HttpResult send(Context context, HttpRequest request, String url) {
      // The argument checks sit inside the outer try, so their InvalidParameterException is
      // rethrown as-is rather than converted to an Action.
      try {
         if (context == null) {
            throw new InvalidParameterException("context must not be NULL");
         }
         if (request == null) {
            throw new InvalidParameterException("request must not be NULL");
         }
         if (url == null) {
            throw new InvalidParameterException("url must not be NULL");
         }

         try {
            // performs the real HTTP request against the given provided URL
            HttpResult result = request.execute(context, new URL(url));
            SecLog.logWarning(request.toString());
            if (result == null) {
               throw new SecProtocolException(Action.WAIT, DefaultHttpClient.MISSING_RESPONSE_DELAY,
                     "Empty HTTP Response at [" + Clock.now() + "]");
            }
            SecLog.logWarning(result.toString());

            // verify the returned instructions
            DefaultHttpClient.checkResponse(result);
            return result;

         } catch (SecProtocolException pex) {
            // a previously created instruction
            throw pex;

         } catch (IOException ioEx) {
            // unknown network errors
            SecLog.logError("IOException", ioEx);
            // MalformedURLException from new URL is also an IOException, so a bad url string also
            // lands here as WAIT_FOR_INTERNET with no delay.
            throw new SecProtocolException(Action.WAIT_FOR_INTERNET, null,
                  "IOException so wait for working internet at [" + Clock.now() + "]");

         } catch (Exception ex) {
            SecLog.logError("Unexpected exception.", ex);
            throw new SecProtocolException(Action.WAIT, DefaultHttpClient.MISSING_RESPONSE_DELAY,
                  "Unknown Exception at [" + Clock.now() + "]");
         }
      } catch (Throwable thrown) {
         // SecProtocolException is checked but not declared by HttpClient, so it is passed on unchecked
         throw DefaultHttpClient.rethrowUnchecked(thrown);
      }
   }

   private static void checkResponse(HttpResult result) throws SecProtocolException {
      DefaultHttpClient.checkStatus(result.getStatusCode(), DefaultHttpClient.retryAfter(result));
   }

   /**
    * Maps a status code to an instruction. 2xx and any 4xx other than 403 and 404 return normally.
    * 404 gives RESET, 403 gives RESET_APIX_TOKEN, 5xx gives WAIT with the given delay, and
    * anything else falls through to SLEEP.
    */
   private static void checkStatus(int statusCode, Long delay) throws SecProtocolException {
      // OK or No Content
      if (statusCode == 204 || (200 <= statusCode && statusCode < 300)) {
         return;
      }

      // Error condition
      if (statusCode == 404) {
         throw new SecProtocolException(Action.RESET, null,
               "Reset remote configuraiton due to [" + statusCode + "]");

      } else if (statusCode == 403) {
         throw new SecProtocolException(Action.RESET_APIX_TOKEN, null,
               "Reset APIX token because of [" + statusCode + "]");

      } else if (400 <= statusCode && statusCode < 500) {
         // other client errors are not treated as failures
         return;

      } else if (statusCode == 503) {
         throw new SecProtocolException(Action.WAIT, delay,
               "Waiting due to HTTP Code [" + statusCode + "] with duration[" + delay + "] at [" + Clock.now() + "]");

      } else if (500 <= statusCode && statusCode < 600) {
         throw new SecProtocolException(Action.WAIT, delay,
               "Waiting due to HTTP Code [" + statusCode + "] with duration[" + delay + "] at [" + Clock.now() + "]");
      }

      SecLog.logWarning("Unexpected status code [" + statusCode + "]");
      // Reached for codes outside 200-599, e.g. 302, which gives SLEEP for 6 * 3600 * 1000 =
      // 21,600,000 ms, six hours.
      throw new SecProtocolException(Action.SLEEP, 6L * 3600L * 1000L,
            "Sleeping due to HTTP Code [" + statusCode + "] with duration[" + delay + "] at [" + Clock.now() + "]");
   }

   private static final long MISSING_RESPONSE_DELAY = 30000l;

   private static Long retryAfter(HttpResult result) {
      return null;
   }

   /**
    * T is inferred as RuntimeException at the call site, so the erased cast lets a checked
    * throwable leave undeclared; the return type only lets callers write throw, since the method
    * never returns.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
