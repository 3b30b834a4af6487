/*
 * Settings for the SEC library, kept in private fields with no setters: app id, client version,
 * environment, optional client credentials, and the logging and test-mode flags. The constructor
 * checks the required values before storing anything.
 */
package com.ixvoza.lib.sec;

import android.text.TextUtils;

import java.security.InvalidParameterException;

public final class SecConfig {
   private String appId;
   private String clientVersion;
   private Environment environment;
   private String clientId;
   private String clientSecret;
   private boolean logging;
   private boolean testMode;

   /**
    * appId, clientVersion and environment must be non-null, while clientId and clientSecret may be
    * null. InvalidParameterException extends IllegalArgumentException, so a caller catching the
    * latter also catches these.
    */
   public SecConfig(String appId, String clientVersion, Environment environment, String clientId, String clientSecret, boolean logging, boolean testMode) {
      if (appId == null) {
         throw new InvalidParameterException("appId must not be NULL");
      }
      if (clientVersion == null) {
         throw new InvalidParameterException("clientVersion must not be NULL");
      }
      if (environment == null) {
         throw new InvalidParameterException("environment must not be NULL");
      }

      this.appId = appId;
      this.clientVersion = clientVersion;
      this.environment = environment;
      this.clientId = clientId;
      this.clientSecret = clientSecret;
      this.logging = logging;
      this.testMode = testMode;
   }

   public String getAppId() {
      return appId;
   }

   public String getClientVersion() {
      return clientVersion;
   }

   public Environment getEnvironment() {
      return environment;
   }

   public String getClientId() {
      return clientId;
   }

   public String getClientSecret() {
      return clientSecret;
   }

   /**
    * True only when both values are non-null and non-empty. For example, a set client id with a
    * null secret gives false.
    */
   public boolean hasCredentials() {
      return !TextUtils.isEmpty(this.clientId) && !TextUtils.isEmpty(this.clientSecret);
   }

   public boolean isLogging() {
      return logging;
   }

   public boolean isTestMode() {
      return testMode;
   }
}
