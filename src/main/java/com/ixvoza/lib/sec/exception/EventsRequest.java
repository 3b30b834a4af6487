/*
 * Builds a POST request whose JSON body is an array of the given log records' payloads, one object
 * per record in order. It carries the same token and tracing headers as the other requests plus an
 * optional component header. HttpRequest.execute sends the body, gzipping it once it reaches 256
 * chars, and adds Content-Type and the bearer header to this map.
 */
package com.ixvoza.lib.sec.exception;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import com.ixvoza.lib.sec.SecConfig;
import com.ixvoza.lib.sec.connectivity.UserAgent;
import com.ixvoza.lib.sec.service.Identifiers;
import com.ixvoza.lib.sec.storage.model.LogRecord;
import com.ixvoza.lib.sec.util.JsonUtils;

public class EventsRequest extends HttpRequest {

   private Map<String, String> headers = new HashMap<String, String>();

   private final String body;

   public EventsRequest(LogRecord[] events, SecConfig configuration, Identifiers info,
         String subjectId, String apixToken, String subjectRegion, String _appreference) {

      if (events == null) {
         throw new InvalidParameterException("events must not be NULL");
      }
      if (configuration == null) {
         throw new InvalidParameterException("configuration must not be NULL");
      }
      if (info == null) {
         throw new InvalidParameterException("identifiers must not be NULL");
      }

      // Each record's payload map becomes one JSON object via JsonUtils; an empty events array
      // yields the body [], and a null element fails with NullPointerException.
      JSONArray array = new JSONArray();
      for (LogRecord event : events) {
         EventsRequest.addPayload(event.payload, array);
      }
      this.body = array.toString();

      // Authorization, subject id and SIM roaming are optional; the remaining identifier headers
      // are always set.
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
      this.headers.put("Locale", Locale.getDefault().toString());
      this.headers.put("install-id", info.getInstallId());
      this.headers.put("x-vf-trace-sim-id", info.getSimId());
      if (info.getSimRoaming() != null) {
         this.headers.put("x-vf-trace-sim-roaming", info.getSimRoaming());
      }
      this.headers.put("x-vf-trace-subject-region", subjectRegion);
      // _appreference is sent as x-vf-trace-component only when non-null; no other request here
      // has this header.
      if (_appreference != null) {
         this.headers.put("x-vf-trace-component", _appreference);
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
      return "application/json";
   }

   private static void addPayload(Map<String, String> payload, JSONArray array) {
      array.put(JsonUtils.toJsonObject(payload));
   }

   @Override
   public boolean isBearerRequired() {
      return true;
   }
}
