/*
 * Collects settings for an ApiClient, whose constructor copies these package-private fields
 * directly. Defaults are a 10 MB cache, 30 s connect and 10 s read timeouts, the RxJava2 call
 * adapter, cookies accepted only from the original server, and no headers.
 */
package com.ixvoza.net.pollux.retrofit;

import com.ixvoza.homedoc.LogListener;

import java.net.CookiePolicy;

import okhttp3.Headers;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ApiClientBuilder
{
  LogListener logger;
  int cacheSizeMb;
  Headers headers;
  OkHttpClient.Builder httpClient;
  int connectTimeout;
  int readTimeout;
  CallAdapter.Factory callAdapterFactory;
  CookiePolicy cookiePolicy;

  public ApiClientBuilder()
  {
    this.cacheSizeMb = 10;
    this.headers = new Headers.Builder().build();
    this.httpClient = new OkHttpClient.Builder();
    this.connectTimeout = 30;
    this.readTimeout = 10;
    this.callAdapterFactory = RxJava2CallAdapterFactory.create();
    this.cookiePolicy = CookiePolicy.ACCEPT_ORIGINAL_SERVER;
  }

  /**
   * Set LogListener used for logging request information to it
   * @param logger LogListener to which log calls will be relayed
   */
  public ApiClientBuilder setLogger(LogListener logger)
  {
    this.logger = logger;
    return this;
  }

  /**
   * Replaces every header set so far, so call it before addHeader or earlier additions are lost.
   */
  public ApiClientBuilder setHeaders(Headers headers)
  {
    this.headers = headers;
    return this;
  }

  /**
   * Headers is immutable, so a new copy is built with the extra line; a repeated name is kept
   * alongside the old one.
   */
  public ApiClientBuilder addHeader(String key, String value)
  {
    this.headers = headers.newBuilder().add(key, value).build();
    return this;
  }

  public ApiClient build()
  {
    return new ApiClient(this);
  }
}
