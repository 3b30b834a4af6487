/*
 * Captures a completed HttpURLConnection in one pass. The constructor reads the request's Accept
 * types, the status code, all headers, Retry-After for a 503, the caching headers and the full
 * body, so the object stays usable after the connection is disconnected. Headers are kept in a
 * case-insensitive map. The helper methods answer questions about status, content negotiation and
 * charset from this stored state.
 */
package com.ixvoza.smhs.net;

import android.text.TextUtils;

import com.common.core.time.ExpiryDate;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpResponse {

  private String                    url;

  private String                    acceptTypes[];

  /**
   * Stays -1 until the constructor reads the code.
   */
  private int                       statusCode   = -1;
  private String                    statusLine;
  /**
   * A number of seconds, set only for 503 responses; otherwise it stays -1.
   */
  private long                      retryAfter   = -1;
  private Map<String, List<String>> headers;
  private String                    contentType;
  private boolean                   gzipped;
  private byte[]                    body;

  private Pattern                   charsetPattern = Pattern.compile(".*charset=([^;]+).*");
  private Pattern                   maxAgePattern  = Pattern
                                                       .compile("(?:.+,\\s*)?max-age=([0-9]+)(?:,.+)?");

  public String getUrl() {
    return url;
  }

  public String getContentType() {
    return contentType;
  }

  private String etag;
  private String date;
  private String expires;
  private long   maxAge;


  public String getEtag() {
    return etag;
  }

  public String getDate() {
    return date;
  }

  public String getExpires() {
    return expires;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getStatusLine() {
    return statusLine;
  }

  public long getRetryAfter() {
    return retryAfter;
  }

  public Map<String, List<String>> getHeaders() {
    return headers;
  }

  public String getHeader(String key) {
    // Lookup ignores letter case, and only the first value is returned when a header repeats.
    return headers.get(key) == null ? null : headers.get(key).get(0);
  }

  public long getHeaderLong(String key, long defaultValue) {
    // The default applies only when the header is absent; a non-numeric value throws
    // NumberFormatException, which the Retry-After logic uses as its cue to try date parsing.
    return headers.get(key) == null ? defaultValue : Long.parseLong(headers.get(key).get(0));
  }

  public List<String> getHeaderValues(String key) {
    return headers.get(key) == null ? null : headers.get(key);
  }

  public List<String> getCookies() {
    // Returns the Set-Cookie values, or null when there are none; HttpRequest.execute stores them
    // in the cookie store.
    return getHeaderValues("Set-Cookie");
  }

  public boolean isAcceptable() {
    if (hasBody()) {
      String contentTypes[];
      if (contentType == null)
        contentTypes = "text/html".split(";")[0].split("/");
      else
        contentTypes = contentType.split(";")[0].split("/");
      for (String mediaType : acceptTypes) {
        String acceptTypes[] = mediaType.split(";")[0].split("/");
        if (acceptTypes[0].equals("*") ||
            acceptTypes[0].equalsIgnoreCase(contentTypes[0]) &&
            acceptTypes[1].equalsIgnoreCase(contentTypes[1]) ||
            acceptTypes[0].equalsIgnoreCase(contentTypes[0]) && acceptTypes[1].equals("*"))
          return true;
      }
    }
    return false;
  }

  public HttpResponse(String url, HttpURLConnection conn) throws IOException {
    super();
    this.headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    this.url = url;
    try {
      this.acceptTypes = conn.getRequestProperty("Accept").split(",");
    } catch (Exception e) {
      this.acceptTypes = new String[] { "*/*" };
    }


    try {
      // On IOException the code is requested once more; a second failure propagates to the caller.
      statusCode = conn.getResponseCode();
    } catch (IOException e) {
      statusCode = conn.getResponseCode();
    }

    for (Map.Entry<String, List<String>> headEntry : conn.getHeaderFields().entrySet()) {
      // HttpURLConnection reports the status line, such as "HTTP/1.1 200 OK", under a null key;
      // every other header goes into the map.
      if (headEntry.getKey() == null) {
        statusLine = headEntry.getValue().get(0);
      } else {
        headers.put(headEntry.getKey(), headEntry.getValue());
      }
    }

    // Retry-After is used only for 503. It can be a number of seconds or an HTTP date turned into
    // seconds remaining, and a missing, past or non-positive value becomes 3600.
    if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
      try {
        // Examples: "120" gives 120, and a missing header gives 3600. A date string fails the
        // number parse and becomes the seconds left until that time, with a past date giving 3600.
        // An unparseable date leaves -1.
        retryAfter = this.getHeaderLong("Retry-After", 3600l);
      } catch (Exception nfe) {
        try {
          ExpiryDate retryTime = new ExpiryDate(this.getHeader("Retry-After"));
          retryAfter = (retryTime.getTimeInMillis() - System.currentTimeMillis()) / 1000l;
          if (retryAfter < 0)
            retryAfter = 3600l;
        } catch (ParseException e) {
        }
      }
      // This catches 0, negative numbers and the -1 left by an unparseable date.
      if (retryAfter < 1) {
        retryAfter = 3600l;
      }
    }

    setContentType(getHeader("Content-Type"));
    etag = getHeader("ETag");
    setDate(getHeader("Date"));
    setExpires(getHeader("Expires"));
    setMaxAge(getHeader("Cache-Control"));
    setGzipped(getHeader("Content-Encoding"));

    readBody(conn);
  }


  private void setContentType(String headerValue) {
    if (TextUtils.isEmpty(headerValue))
      contentType = null;
    else
      contentType = headerValue;
  }

  private void setDate(String headerValue) {
    if (TextUtils.isEmpty(headerValue))
      date = new ExpiryDate().format();
    else
      date = headerValue;
  }

  private void setExpires(String headerValue) {
    if (TextUtils.isEmpty(headerValue))
      expires = new ExpiryDate().format();
    else
      expires = headerValue;
  }

  private void setMaxAge(String headerValue) {
    if (!TextUtils.isEmpty(headerValue)) {
      Matcher matcher = maxAgePattern.matcher(headerValue);
      if (matcher.matches()) {
        // With a missing header or no match, maxAge is -1, so for example "no-cache" gives -1.
        maxAge = Long.parseLong(matcher.group(1));
        return;
      }
    }
    maxAge = -1;
  }

  private void setGzipped(String headerValue) {
    // True only for exactly "gzip" in any case; the body is stored as read and is not decompressed
    // here.
    if (TextUtils.isEmpty(headerValue))
      gzipped = false;
    else
      gzipped = headerValue.equalsIgnoreCase("gzip");
  }

  private void readBody(HttpURLConnection conn) throws IOException {
    InputStream in;
    // For status 400–599 the body comes from the error stream; if that stream is null, body stays
    // null and hasBody is false.
    if (isClientOrServerError())
      in = conn.getErrorStream();
    else
      in = conn.getInputStream();
    if (in != null) {
      BufferedInputStream bin = new BufferedInputStream(in);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len;
      // Reads to the end of the stream in 1024-byte chunks, holding the whole body in memory.
      while ((len = bin.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
      body = out.toByteArray();
    }
  }

  public String getBodyAsString() throws UnsupportedEncodingException {
    // Decodes the body with the charset from Content-Type, defaulting to "utf-8".
    return new String(body, getCharset());
  }

  public boolean hasBody() {
    return body != null && body.length > 0;
  }

  public boolean isNotModified() {
    return getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
  }

  public boolean isUnauthorized() {
    return getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
  }

  public boolean isClientOrServerError() {
    return getStatusCode() >= 400 && getStatusCode() <= 599;
  }

  public boolean isServiceUnavailable() {
    return getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE;
  }

  public long getAge() {
    long age = 0;

    try {
      ExpiryDate dateDate = new ExpiryDate(getDate());
      ExpiryDate expiryDate = new ExpiryDate(getExpires());
      // If either date fails to parse, the result stays 0.
      age = System.currentTimeMillis() + expiryDate.getTimeInMillis() - dateDate.getTimeInMillis();
    } catch (ParseException ex) {
    }
    return age;
  }

  public String getCharset() {
    // Uses the same rule as HttpRequest.getCharset, applied to the response's Content-Type header.
    String contentType = getHeader("Content-Type");
    if (!TextUtils.isEmpty(contentType)) {
      Matcher matcher = charsetPattern.matcher(contentType);
      if (matcher.matches()) return matcher.group(1);
    }

    return "utf-8";
  }
}
