/*
 * Base class for HTTP calls made through HttpURLConnection. Subclasses add path segments and query
 * parameters, and callers add headers. execute assembles the URL, attaches stored cookies and
 * opens and configures the connection. It then writes the body when output is enabled, or
 * otherwise just connects, and wraps the result in an HttpResponse. An optional ConnectionListener
 * is called before connecting and after the response is read, and response cookies are saved to
 * the system cookie store before the connection is disconnected.
 */
package com.ixvoza.smhs.net;

import android.content.Context;
import android.text.TextUtils;

import com.common.core.util.UuidGenerator;
import com.ixvoza.smhs.support.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HttpRequest {

  private String              url;

  private String              tag                 = null;
  private String              requestBody;
  private int                 connectTimeout;
  private int                 readTimeout;
  private boolean             doOutput;
  /**
   * Headers live in a case-insensitive TreeMap, so "content-type" and "Content-Type" are the same
   * entry; getCharset relies on this.
   */
  private Map<String, String> headers;
  private boolean followRedirects;

  /**
   * Subclasses append segments in order, and buildPath joins them.
   */
  private final List<String>      pathSegments  = new ArrayList<String>();
  /**
   * Values are stored URL-encoded; because this is a HashMap, multiple parameters come out in no
   * set order.
   */
  private final Map<String, String> queryParams   = new HashMap<String, String>();

  private Pattern             charsetPattern      = Pattern.compile(".*charset=([^;]+).*");

  /**
   * Generated once per request by UuidGenerator.generate(3) and passed as the first argument of
   * the HttpResponse constructor.
   */
  private String              userAgent           = UuidGenerator.generate(3);

  private ConnectionListener          listener = null;
  public void setListener(ConnectionListener l) {
    listener = l;
  }

  /**
   * A null or empty URL throws IllegalArgumentException. Timeouts stay 0 here, which
   * HttpURLConnection treats as no timeout, and redirects are followed.
   */
  public HttpRequest(String url, String tag, boolean doOutput) {
    this.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    followRedirects = true;
    if (TextUtils.isEmpty(url))
      throw new IllegalArgumentException("Network URL is null or empty");
    this.url = url;
    this.tag = tag;
    this.doOutput = doOutput;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public String getTag() {
    return tag;
  }

  public HttpRequest(String url, String tag, boolean doOutput, int connectTimeout, int readTimeout,
                     boolean followRedirects) {
    this(url, tag, doOutput);
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
    this.followRedirects = followRedirects;
  }

  public String buildUrl() {
    StringBuilder sb = new StringBuilder(url);
    sb.append(buildPath());
    sb.append(buildQuery(sb.toString()));
    return sb.toString();
  }

  /**
   * Executes the request and returns the read response. Cookies are taken from
   * and stored into the cookie manager; the connection is disconnected afterwards.
   *
   */

  public HttpResponse execute(Context context) throws IOException {
    String url = buildUrl();
    HttpURLConnection conn = null;
    HttpResponse response = null;

    try {
      try {
          //Inject HTTP Cookie in the headers
          addHeader("Cookie", new CookieHelper().getCookie(url));
      } catch (Exception e) {
          Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
      }
      conn = openConnection2(url);
      if (listener != null) {
        // The listener runs before writeBody, while the connection is not yet connected, so it can
        // still set request properties.
        listener.beforeConnect(context, conn);
      }
      writeBody(conn);
      // Constructing HttpResponse reads the status, the headers and the whole body, so everything
      // is captured before the disconnect in the finally block.
      response = new HttpResponse(userAgent, conn);

      // update the cookie in cookie manager
      try {
        // Set-Cookie values are stored under the full request URL; a failure in either cookie step
        // is logged and does not stop the request.
        new CookieHelper().setCookies(url, response.getCookies());
      } catch (Exception e) {
        Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
      }

      if (listener != null) {
        listener.afterConnect(context, conn, response);
      }
      return response;
    } finally {
      // Runs both on success and on exceptions, including exceptions thrown by the listener.
      if (conn != null) conn.disconnect();
    }
  }

  private HttpURLConnection openConnection2(String url) throws IOException {
    URL netUrl = new URL(url);
    HttpURLConnection conn = (HttpURLConnection) netUrl.openConnection();
    conn.setConnectTimeout(connectTimeout);
    conn.setReadTimeout(readTimeout);
    conn.setDoOutput(doOutput);
    conn.setInstanceFollowRedirects(followRedirects);
    for (Map.Entry<String, String> headEntry : headers.entrySet()) {
      // Headers with null or empty values are skipped, so an empty Cookie header never reaches the
      // connection.
      if (!TextUtils.isEmpty(headEntry.getValue()))
        conn.setRequestProperty(headEntry.getKey(), headEntry.getValue());
    }

    return conn;
  }


  private void writeBody(HttpURLConnection conn) throws IOException {
    // The body is streamed with a fixed length, encoded in the Content-Type charset, only when
    // output is enabled and the body is non-empty; otherwise the connection is opened with
    // connect().
    if (doOutput && !TextUtils.isEmpty(requestBody)) {
      OutputStream output = null;
      conn.setFixedLengthStreamingMode(requestBody.getBytes().length);
      output = new BufferedOutputStream(conn.getOutputStream());

      try {
        output.write(requestBody.getBytes(getCharset()));
      } finally {
        if (Collections.singletonList(output).get(0) != null)
          output.close();
      }
    } else {
      conn.connect();
    }
  }

  public void addHeader(String key, String value) {
    // Null values are ignored, and a repeated key in any letter case replaces the earlier value.
    if (value != null) headers.put(key, value);
  }

  public void setAccept(String mediaType) {
    addHeader("Accept", mediaType);
  }

  protected void addPathSegment(String segment) {
    pathSegments.add(segment);
  }

  private String buildPath() {
    StringBuilder sb = new StringBuilder();
    for (String segment : pathSegments) {
      sb.append("/").append(segment);
    }

    return sb.toString();
  }

  protected void addParam(String field, String value) {
    if (value != null) {
      try {
        // Only the value is encoded (UTF-8, with a space becoming "+"); the field name is used as
        // given, and a repeated field replaces the earlier value. A null value drops the
        // parameter.
        queryParams.put(field, URLEncoder.encode(value, "utf-8"));
      } catch (UnsupportedEncodingException e) {
        queryParams.put(field, value);
      }
    }
  }

  private String buildQuery(String urlString) {
    // The query starts with "?" only when the URL built so far has no "?"; otherwise every
    // parameter is joined with "&".
    boolean isFirstParam = !urlString.contains("?");

    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> entry : queryParams.entrySet()) {
      if (isFirstParam) {
        sb.append("?");
        isFirstParam = false;
      } else {
        sb.append("&");
      }

      sb.append(entry.getKey()).append("=").append(entry.getValue());
    }

    return sb.toString();
  }

  public String getCharset() {
    // Example: "application/json; charset=ISO-8859-1" yields "ISO-8859-1", while a missing header
    // or one without a charset yields "utf-8".
    String contentType = headers.get("Content-Type");
    if (!TextUtils.isEmpty(contentType)) {
      Matcher matcher = charsetPattern.matcher(contentType);
      if (matcher.matches()) return matcher.group(1);
    }

    return "utf-8";
  }

}
