/*
 * Builds the header set for a body-less JSON request that carries an optional token and tracing
 * values for app, device, install, SIM, locale and region. All headers are fixed in the
 * constructor. HttpRequest.execute later adds Content-Type and the bearer header to the same map
 * and, because getBody is null, sends it as GET.
 */
package com.ixvoza.lib.sec.exception;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.ixvoza.lib.sec.SecConfig;
import com.ixvoza.lib.sec.connectivity.UserAgent;
import com.ixvoza.lib.sec.service.Identifiers;

public class ConfigRequest extends HttpRequest {

   private Map<String, String> headers = new HashMap<String, String>();

   public ConfigRequest(SecConfig configuration, Identifiers info, String subjectId, String subjectRegion, String apixToken) {

      if (configuration == null) {
         throw new InvalidParameterException("configuration must not be NULL");
      }
      if (info == null) {
         throw new InvalidParameterException("identifiers must not be NULL");
      }

      // Authorization is sent only when a token is given; subject id and SIM roaming likewise
      // appear only when non-null, while the other identifier headers are put unconditionally.
      if (apixToken != null) {
         this.headers.put("Authorization", apixToken);
      }
      this.headers.put("x-vf-trace-source", configuration.getAppId());
      this.headers.put("x-vf-trace-source-version", configuration.getClientVersion());

      if (subjectId != null) {
         this.headers.put("x-vf-trace-subject-id", subjectId);
      }
      this.headers.put("User-Agent", UserAgent.build());
      this.headers.put("x-vf-trace-device-id", info.getDeviceId());
      this.headers.put("seclib-client-version", "SecLib-0.0.01.0018a");
      // Locale.toString gives forms such as en_US.
      this.headers.put("Locale", Locale.getDefault().toString());
      this.headers.put("install-id", info.getInstallId());
      this.headers.put("x-vf-trace-sim-id", info.getSimId());
      if (info.getSimRoaming() != null) {
         this.headers.put("x-vf-trace-sim-roaming", info.getSimRoaming());
      }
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
