/*
 * Callbacks for HttpRequest.execute: beforeConnect receives the connection before it connects, and
 * afterConnect receives it together with the read response.
 */
package com.ixvoza.smhs.net;

import android.content.Context;

import java.net.HttpURLConnection;

public interface ConnectionListener {

  void beforeConnect(Context context, HttpURLConnection conn);

  void afterConnect(Context context, HttpURLConnection conn, HttpResponse response);

}
