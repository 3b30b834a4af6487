/*
 * Prepares a body-less JSON request, sent as GET by HttpRequest.execute, whose headers carry the
 * optional token in Authorization plus app, client, device, install, SIM, locale and region
 * tracing values. The constructor fills the map once, and execute adds Content-Type and the bearer
 * summary to it before sending.
 */
package com.ixvoza.lib.sec.exception;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.ixvoza.lib.sec.SecConfig;
import com.ixvoza.lib.sec.connectivity.UserAgent;
import com.ixvoza.lib.sec.service.Identifiers;

public class TokenRequest2 extends HttpRequest {

   private Map<String, String> headers = new HashMap<String, String>();

   public TokenRequest2(SecConfig configuration, Identifiers identifiers, String subjectId, String apix, String subjectRegion) {
      // Configuration and identifiers are dereferenced below, so null for either is rejected up
      // front; apix and subjectId may be null and then leave their headers out.
      if (configuration == null) {
         throw new InvalidParameterException("configuration must not be NULL");
      }
      if (identifiers == null) {
         throw new InvalidParameterException("identifiers must not be NULL");
      }

      if (apix != null) {
         this.headers.put("Authorization", apix);
      }
      this.headers.put("x-vf-trace-source", configuration.getAppId());
      this.headers.put("x-vf-trace-source-version", configuration.getClientVersion());

      if (subjectId != null) {
         this.headers.put("x-vf-trace-subject-id", subjectId);
      }
      // The User-Agent string is built once here, at construction, not on each send.
      this.headers.put("User-Agent", UserAgent.build());
      this.headers.put("x-vf-trace-device-id", identifiers.getDeviceId());
      this.headers.put("seclib-client-version", "SecLib-0.0.01.0018a");
      this.headers.put("Locale", Locale.getDefault().toString());
      this.headers.put("install-id", identifiers.getInstallId());
      this.headers.put("x-vf-trace-sim-id", identifiers.getSimId());
      if (identifiers.getSimRoaming() != null) {
         this.headers.put("x-vf-trace-sim-roaming", identifiers.getSimRoaming());
      }
      // Region is put even when null, unlike the optional headers above.
      this.headers.put("x-vf-trace-subject-region", subjectRegion);
   }

   @Override
   public final Map<String, String> getHeaders() {
      return this.headers;
   }

   @Override
   public final String getBody() {
      return null;
   }

   @Override
   public final String getContentType() {
      return "application/json";
   }

   @Override
   public boolean isBearerRequired() {
      return true;
   }
}
