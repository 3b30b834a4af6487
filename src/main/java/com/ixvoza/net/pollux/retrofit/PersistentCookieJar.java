/*
 * Bridges OkHttp cookies to a java.net CookieHandler and a database store. Cookies from responses
 * go to both. Before each request, the URL's stored cookies are reloaded from the database into
 * the handler, and the handler's Cookie headers are then parsed back into OkHttp cookies. The
 * handler thus works as an in-memory view that is topped up from the database on every load.
 */
package com.ixvoza.net.pollux.retrofit;

import android.content.Context;
import android.util.Log;

import com.ixvoza.homedoc.Logger;
import com.ixvoza.homedoc.storage.CookieDao;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.internal.Util;

public class PersistentCookieJar implements CookieJar
{
  private static final String TAG = "PersistentCookieJar";

  private final Context appContext;
  private final CookieHandler cookieHandler;

  public PersistentCookieJar(Context context, CookieHandler cookieHandler)
  {
    this.appContext = context.getApplicationContext();
    this.cookieHandler = cookieHandler;
  }

  @Override
  public void saveFromResponse(HttpUrl pollUrl, List<Cookie> cookies)
  {
    // Without a handler nothing is stored, not even in the database.
    if (cookieHandler != null)
    {
      List<String> cookieStrings = new ArrayList<>();
      for (Cookie cookie : cookies)
      {
        cookieStrings.add(cookie.toString());
      }
      // CookieHandler.put expects response headers, so the cookies are turned back into Set-Cookie
      // strings for the request URI.
      Map<String, List<String>> cookieMap = Collections.singletonMap("Set-Cookie", cookieStrings);
      try
      {
        cookieHandler.put(pollUrl.uri(), cookieMap);
      }
      catch (IOException e)
      {
        // Only the origin is logged, since resolve("/...") drops the path and query; the database
        // save below still runs.
        Logger.log(Log.ERROR, TAG, "Saving cookies failed for " + pollUrl.resolve("/..."));
      }

      CookieDao.saveCookies(appContext, pollUrl, cookies);
    }
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl pollUrl)
  {
    // This puts cookies saved in an earlier session into the handler before it is queried.
    loadCookiesFromDb(pollUrl);

    Map<String, List<String>> headers = Collections.emptyMap();
    try
    {
      headers = cookieHandler.get(pollUrl.uri(), headers);
    }
    catch (IOException e)
    {
      Logger.log(Log.ERROR, TAG, "Loading cookies failed for " + pollUrl.resolve("/..."));
      return Collections.emptyList();
    }

    List<Cookie> cookies = null;
    for (Map.Entry<String, List<String>> entry : headers.entrySet())
    {
      String headerKey = entry.getKey();
      // Only Cookie and Cookie2 headers carry values to send; other keys are skipped.
      if (("Cookie".equalsIgnoreCase(headerKey) || "Cookie2".equalsIgnoreCase(headerKey))
          && !entry.getValue().isEmpty())

        for (String header : entry.getValue())
        {
          if (cookies == null)
            cookies = new ArrayList<>();

          cookies.addAll(parseCookies(pollUrl, header));
        }
    }

    // Returns an unmodifiable list, or an empty one when no header matched.
    return cookies != null ? Collections.unmodifiableList(cookies) : Collections.<Cookie>emptyList();
  }

  private List<Cookie> parseCookies(HttpUrl url, String header)
  {
    List<Cookie> result = new ArrayList<>();
    int pos, limit, cookiePairEnd;
    // For "a=1; b=\"x\"": the first pair ends at the ';' at index 3, giving a=1; pos moves to 4,
    // and " b=\"x\"" gives b with its quotes stripped to x.
    for (pos = 0, limit = header.length(); pos < limit; pos = cookiePairEnd + 1)
    {
      cookiePairEnd = Util.delimiterOffset(header, pos, limit, ";,");
      int equalsSign = Util.delimiterOffset(header, pos, cookiePairEnd, '=');
      String name = Util.trimSubstring(header, pos, equalsSign);
      // Names starting with "$", such as $Path, are attributes rather than cookies.
      if (name.startsWith("$"))
        continue;

      // We have either name=value or just a name.
      String value = equalsSign < cookiePairEnd ? Util.trimSubstring(header, equalsSign + 1, cookiePairEnd) : "";

      // If the value is encoded in quotes, strip them
      if (value.startsWith("\"") && value.endsWith("\""))
        value = value.substring(1, value.length() - 1);

      // Only name, value and the request host are kept; path, expiry and flags from the original
      // cookie are not carried over.
      Cookie cookie = new Cookie.Builder()
          .name(name)
          .value(value)
          .domain(url.host())
          .build();

      result.add(cookie);
    }

    return result;
  }

  private void loadCookiesFromDb(HttpUrl pollUrl)
  {
    List<Cookie> cookies = CookieDao.loadCookies(appContext, pollUrl);
    List<String> cookieStrings = new ArrayList<>();
    for (Cookie c : cookies)
    {
      cookieStrings.add(c.toString());
    }
    Map<String, List<String>> cookiesMap = Collections.singletonMap("Set-Cookie", cookieStrings);
    try
    {
      cookieHandler.put(pollUrl.uri(), cookiesMap);
    }
    catch (IOException e)
    {
      Logger.log(Log.ERROR, TAG, "Loading cookies from db failed for " + pollUrl.resolve("/..."));
    }
  }
}
