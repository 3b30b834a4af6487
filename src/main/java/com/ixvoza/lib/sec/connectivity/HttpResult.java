/*
 * Holds the outcome of one HTTP exchange: response header fields, body text and status code.
 * HttpRequest.execute builds it and DefaultHttpClient checks its status; the values are set only
 * by the constructor, as there are no setters.
 */
package com.ixvoza.lib.sec.connectivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class HttpResult {

   public static HttpResult lastResult = null;

   public static IOException lastError = null;

   private Map<String, List<String>> headers = null;

   private String body = null;

   private int statusCode = 0;

   /**
    * Values are stored as given with no null checks, so getHeaders and getBody may return null.
    */
   public HttpResult(Map<String, List<String>> headers, String body, int statusCode) {
      this.headers = headers;
      this.body = body;
      this.statusCode = statusCode;
   }

   public Map<String, List<String>> getHeaders() {
      return this.headers;
   }

   public String getBody() {
      return this.body;
   }

   public int getStatusCode() {
      return statusCode;
   }

   @Override
   public String toString() {
      StringBuilder response = new StringBuilder();
      return response.toString();
   }
}
