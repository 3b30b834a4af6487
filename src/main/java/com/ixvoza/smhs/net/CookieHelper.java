/*
 * Wraps the shared system CookieManager with cookie acceptance turned on. Raw or composed cookie
 * strings are stored per URL, and single cookies are read back by matching a key in the string
 * that getCookie returns. Flush and clear calls choose the pre-Lollipop or newer platform API by
 * SDK level.
 */
package com.ixvoza.smhs.net;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.common.core.time.ExpiryDate;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper for the system CookieManager. Read methods extract single cookies
 * from the cookie string stored for a URL.
 *
 */
public class CookieHelper {

  private final CookieManager cookieManager;

  /**
   * Default constructor. Uses singleton instance of system CookieManager.
   */
  public CookieHelper() {
    super();
    // This is the shared singleton, so every CookieHelper, including those HttpRequest.execute
    // creates, reads and writes the same cookie store.
    cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
  }

  /**
   * Writes the cookies held in memory to persistent storage.
   */
  public void flushCookies() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      CookieSyncManager.getInstance().sync();
    } else {
      cookieManager.flush();
    }
  }

  /**
   * A null list is ignored; each string is stored unchanged for the URL.
   */
  public void setCookies(String url, List<String> cookies) {
    if (cookies != null) {
      for (String cookie : cookies) {
        setCookie(url, cookie);
      }
    }
  }

  /**
   * Sets the specified raw cookie string for the given URL.
   */
  public void setCookie(String url, String cookie) {
    cookieManager.setCookie(url, cookie);
  }

  public String getCookie(String url) {
    // Returns null whenever the manager holds no cookies at all, without asking about this URL.
    if (cookieManager.hasCookies())
      return cookieManager.getCookie(url);
    else
      return null;
  }

  public String extractCookie(String url, String cookieKey) {
    String cookie = getCookie(url);
    if (cookie != null) {
      // The key is inserted as regex text, and the greedy leading ".*" makes the match land on the
      // last place the key text appears, running up to the next ";". Example: "a=1; sid=xyz; b=2"
      // with key "sid" gives "sid=xyz".
      Pattern pattern = Pattern.compile(".*(" + cookieKey + "[^;]*).*");
      Matcher matcher = pattern.matcher(cookie);
      if (matcher.matches()) return matcher.group(1);
    }

    return null;
  }

  public boolean hasCookie(String url, String cookieKey) {
    return extractCookie(url, cookieKey) != null;
  }


  public String getCookieValue(String url, String cookieKey) {
    String cookie = extractCookie(url, cookieKey);
    if (cookie != null) {
      // Only the text between the first and second "=" is returned: "sid=xyz" gives "xyz", "t=a=b"
      // gives "a", and "flag=" splits into one fragment and gives null.
      String[] fragments = cookie.split("=");
      if (fragments.length > 1) return fragments[1];
    }

    return null;
  }

  public void setCookie(String url, String key, String value, ExpiryDate expires,
                        boolean secure, boolean httpOnly) {
    setCookie(url, key, value, expires.format(), secure, httpOnly);
  }

  public void setCookie(String url, String key, String value, String expires, boolean secure,
                        boolean httpOnly) {
    // Composes "key=value; Expires=expires", adding "; Secure" and "; HttpOnly" when requested;
    // the value is appended without encoding. Example: "sid", "abc" with secure only gives
    // "sid=abc; Expires=<expires>; Secure".
    StringBuffer cookie = new StringBuffer();
    cookie.append(key).append("=").append(value);
    cookie.append("; Expires=").append(expires);
    if (secure) {
      cookie.append("; Secure");
    }

    if (httpOnly) {
      cookie.append("; HttpOnly");
    }

    cookieManager.setCookie(url, cookie.toString());
  }

  public void expireCookie(String url, String key) {
    // Overwrites the cookie with an empty value and an Expires time in the past, so the manager
    // drops it.
    setCookie(url, key, "", "Thu, 01-Jan-1970 00:00:01 GMT", false, false);
  }

  public void clearCookies() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.removeAllCookie();
    } else {
      // The newer API removes cookies asynchronously; the null callback means no completion notice
      // is delivered.
      cookieManager.removeAllCookies(null);
    }
  }

  public void clearSessionCookies() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.removeSessionCookie();
    } else {
      cookieManager.removeSessionCookies(null);
    }

  }

}
