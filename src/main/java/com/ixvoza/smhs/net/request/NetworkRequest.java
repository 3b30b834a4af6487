/*
 * Builds and runs the app's HTTP requests on top of HttpRequest. It adds default and custom
 * headers and a cookie that identifies the device, logs each request and response, and reports
 * failures as network error events. Headers are set only when an AppConfig is given. The instance
 * registers itself as its own connection listener: beforeConnect attaches cookies and logs the
 * request, and afterConnect stores returned cookies and logs the response. execute turns error
 * statuses and unexpected content types into exceptions, records an event for each failure and
 * rethrows it.
 */
package com.ixvoza.smhs.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.common.core.util.UuidGenerator;
import com.ixvoza.lib.sec.connectivity.NetworkState;
import com.ixvoza.smhs.Config;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.neterr.NetErrBadStaEvent;
import com.ixvoza.smhs.events.neterr.NetErrConnEvent;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.net.ConnectionListener;
import com.ixvoza.smhs.net.CookieHelper;
import com.ixvoza.smhs.net.HttpRequest;
import com.ixvoza.smhs.net.HttpResponse;
import com.ixvoza.smhs.network.HttpStatusException;
import com.ixvoza.smhs.network.RetryAfterException;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetworkRequest extends HttpRequest implements ConnectionListener {

  private AppConfig requestContext;
  private ViewType viewType;

  public NetworkRequest(String baseUrl, String currentEtag, boolean encoded, ViewType viewType) {
    this(baseUrl, null, currentEtag, encoded, viewType);
  }

  public NetworkRequest(String baseUrl, AppConfig requestContext, String currentEtag, boolean encoded, ViewType viewType) {
    super(baseUrl, currentEtag, encoded, 10000, 30000, true);
    this.requestContext = requestContext;
    this.viewType = viewType;
    // Requests built without an AppConfig, such as the Vimeo ones, get none of the headers set in
    // buildPath.
    if (requestContext != null) buildPath();
    setListener(this);
  }

  private void buildPath() {
    // default headers
    addHeader("User-Agent", requestContext.getUserAgent());
    addHeader("Accept-Language", requestContext.getLocale());
    // The stored tag is sent as If-None-Match only while Config.noCache is false.
    if (!Config.noCache) addHeader("If-None-Match", getTag());
    // When the config is not ready, identity encoding asks the server for an uncompressed body.
    if (!requestContext.isReady()) addHeader("Accept-Encoding", "identity");
    // custom headers
    addHeader("x-application-name", requestContext.getProductName());
    addHeader("x-platform", requestContext.getPlatform());
    addHeader("x-start-version", requestContext.getOperatorCode());
    // A new identifier is generated each time a request object is built.
    addHeader("x-vf-unique-id", UuidGenerator.generate(16));
    addHeader("vfandroid-device-id", DeviceInfo.getDeviceId());
    try {
      // Copies the device cookie value into a header. If the cookie manager fails, the error is
      // only logged, so the remaining headers are still added.
      addHeader("vfstart-device-id", new CookieHelper().getCookieValue(".ixvoza.com", "x-ssp-uuid"));
    } catch (Exception e) {
      Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
    }
    addHeader("x-vfstart-previewdate", requestContext.getModelName());
    addHeader("x-sdp-msisdn", Config.msisdn);
  }

  @Override
  public HttpResponse execute(Context context) throws IOException {
    try {
      HttpResponse response = super.execute(context);
      // The checks run in order. A service-unavailable response becomes a RetryAfterException
      // carrying the server's retry value. Any other client or server error except unauthorized
      // becomes an HttpStatusException with the status. An unauthorized response passes on to the
      // content type check, and a body with an unaccepted type fails even on success.
      if (response.isClientOrServerError() && response.isServiceUnavailable())
        throw new RetryAfterException(response.getRetryAfter());
      if (response.isClientOrServerError() && !response.isUnauthorized())
        throw new HttpStatusException(response.getStatusCode());
      if (response.hasBody() && !response.isAcceptable())
        throw new HttpStatusException(String.format(Locale.US, "NetworkResponse Content-Type not matching, returned: %s", response.getContentType()));
      return response;
    } catch (HttpStatusException e) {
      // Exceptions that carry a status code become bad-status events. Those without one, such as
      // the content type mismatch, become connection events with code 1 and a fallback message.
      if (e.hasStatusCode())
        SmapiManager.addEvent(new NetErrBadStaEvent(DeviceInfo.getDeviceName(context), NetworkState.getConnectionType(context), viewType, buildUrl(), e.getStatusCode()));
      else
        SmapiManager.addEvent(new NetErrConnEvent(DeviceInfo.getDeviceName(context), NetworkState.getConnectionType(context), viewType, 1, e.getMessage() == null ? "General network error" : e.getMessage(), buildUrl()));
      Logger.logExceptionWithMessage(e, "NetworkResponse error %s", buildUrl());
      throw e;
    } catch (IOException e) {
      // Other I/O failures are recorded as connection events with code 3 and then rethrown, so
      // callers still see the original exception.
      SmapiManager.addEvent(new NetErrConnEvent(DeviceInfo.getDeviceName(context), NetworkState.getConnectionType(context), viewType, 3, e.getMessage() == null ? "Error while reading or writing from the server" : e.getMessage(), buildUrl()));
      Logger.logExceptionWithMessage(e, "NetworkResponse error %s", buildUrl());
      throw e;
    }
  }

  @Override
  public void beforeConnect(Context context, HttpURLConnection connection) {
    addCookieHeader(context);
    writeBody(connection);
  }

  @Override
  public void afterConnect(Context context, HttpURLConnection connection, HttpResponse response) {
    saveCookies(context, response);
    logResponse(response);
  }

  private void addCookieHeader(Context context) {
    try {
      CookieHelper ch = new CookieHelper();
      // The device cookie is created only when the request URL has none. The stored value is
      // reused, or a new one is generated and saved, so later requests send the same value.
      if (!ch.hasCookie(buildUrl(), "x-ssp-uuid")) {
        String uuid = VariableStore.getStringVariable(context, "uuid", null);
        if (TextUtils.isEmpty(uuid)) {
          uuid = UuidGenerator.generate();
          VariableStore.setStringVariable(context, "uuid", uuid);
        }
        ch.setCookie(".ixvoza.com", "x-ssp-uuid", uuid, "Sat, 01-Jan-2050 00:00:01 GMT", false, false);
      }
      // Sends every cookie held for the request URL, including the device cookie set above.
      addHeader("Cookie", ch.getCookie(buildUrl()));
    } catch (Exception e) {
      Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
    }
  }

  private void saveCookies(Context context, HttpResponse response) {
    try {
      CookieHelper ch = new CookieHelper();
      ch.setCookies(buildUrl(), response.getCookies());
      String value = ch.getCookieValue(buildUrl(), "x-ssp-uuid");
      // Keeps the stored value in step with the cookie the server returned, so a server-issued
      // value replaces a locally generated one.
      if (!TextUtils.isEmpty(value))
        VariableStore.setStringVariable(context, "uuid", value);
    } catch (Exception e) {
      Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
    }
  }

  private void writeBody(HttpURLConnection connection) {
    // Writes nothing to the connection. When logging is enabled, it logs each request header and
    // an equivalent curl command line.
    if (Logger.isEnabled()) {
      String contentEncoding = (String) getHeaders().get("Content-Encoding");
      // Gzip is assumed when no Content-Encoding header is set. In that case an Accept-Encoding
      // gzip line is added and the curl command is piped to gzip.
      boolean isGzip = TextUtils.isEmpty(contentEncoding) || contentEncoding.contains("gzip");
      StringBuilder data = new StringBuilder("\n");
      StringBuilder curl = new StringBuilder("curl -v -L");
      for (Map.Entry<String, List<String>> e : connection.getRequestProperties().entrySet()) {
        if (e.getKey() != null && e.getValue() != null) {
          for (String v : e.getValue()) {
            data.append("\t").append(e.getKey()).append(": ").append(v).append("\n");
            curl.append(" -H \"").append(e.getKey()).append(": ").append(v).append("\"");
          }
        }
      }
      if (isGzip) {
        data.append("\tAccept-Encoding: gzip");
        curl.append(" -H \"Accept-Encoding: gzip\"");
      }
      curl.append(" \"").append(connection.getURL()).append("\"");
      if (isGzip)
        curl.append(" | gzip");
      Logger.info("Network request [%s]: %s %s\t\n\n\t%s", getUserAgent(), connection.getURL(), data, curl);
    }
  }

  private void logResponse(HttpResponse response) {
    if (Logger.isEnabled()) {
      StringBuilder data = new StringBuilder("Network response [")
          .append(response.getUrl())
          .append("]: ")
          .append(response.getStatusLine())
          .append("\n");
      for (Map.Entry<String, List<String>> e : response.getHeaders().entrySet()) {
        for (String v : e.getValue())
          data.append("\t").append(e.getKey()).append(": ").append(v).append("\n");
      }
      try {
        // Only text or JSON bodies are appended, with each body line indented by a tab.
        if (response.getContentType() != null && (response.getContentType().contains("text") || response.getContentType().contains("json")))
          data.append("\n\t").append(response.getBodyAsString().replace("\n", "\n\t"));
        // Error responses other than unauthorized are logged at error level, the same rule execute
        // uses to throw.
        if (response.isClientOrServerError() && !response.isUnauthorized())
          Logger.error(data.toString());
        else
          Logger.info(data.toString());
      } catch (Exception e) {
        Logger.logExceptionWithMessage(e, "Network response [%s]: %d", response.getUrl(), response.getStatusLine());
      }
    }
  }

}
