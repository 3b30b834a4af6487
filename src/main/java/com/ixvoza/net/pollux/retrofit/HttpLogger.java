/*
 * Each message goes out at INFO under a fixed tag; client.logger must be non-null, which ApiClient
 * checks before installing this.
 */
package com.ixvoza.net.pollux.retrofit;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/** Relays HTTP logging output to the client's LogListener. */
class HttpLogger implements HttpLoggingInterceptor.Logger
{
  final ApiClient client;

  HttpLogger(ApiClient client)
  {
    this.client = client;
  }

  @Override
  public void log(String message)
  {
    client.logger.onLog(Log.INFO, "RetrofitHelper", message);
  }
}
