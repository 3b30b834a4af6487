/*
 * Builds the form-encoded token request body once, in the constructor, and serves it with a fixed
 * form content type. The headers map starts empty, and the same instance is returned on every
 * call.
 */
package com.ixvoza.lib.sec.exception;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * OAuth client-credentials request: a form POST of the client id and secret; the answer holds the
 * access token that LifecycleCache.setAuthToken stores.
 */
public class TokenRequest extends HttpRequest {

   private Map<String, String> headers = new HashMap<String, String>();

   private final String body;

   public TokenRequest(String clientId, String clientSecret) {
      try {
         // Each credential is URL-encoded as UTF-8, so an & or = inside a secret stays in its
         // value. A null id or secret throws NullPointerException here.
         this.body = "grant_type=client_credentials"
               + "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
               + "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Every JVM must support UTF-8, so this only satisfies the checked exception.
         throw new IllegalStateException(e);
      }
   }

   @Override
   public final Map<String, String> getHeaders() {
      return this.headers;
   }

   @Override
   public final String getBody() {
      return this.body;
   }

   @Override
   public final String getContentType() {
      return "application/x-www-form-urlencoded";
   }

   @Override
   public boolean isBearerRequired() {
      return false;
   }
}
