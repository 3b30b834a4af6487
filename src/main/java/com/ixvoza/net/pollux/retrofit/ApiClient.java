/*
 * Builds a Retrofit service from settings copied off an ApiClientBuilder. createService sets up
 * the builder's OkHttp client with a cookie jar, any extra headers, a process-wide disk cache,
 * optional body logging and timeouts, then binds it to the base URL and the Gson converter.
 */
package com.ixvoza.net.pollux.retrofit;

import android.content.Context;

import com.ixvoza.homedoc.LogListener;
import com.ixvoza.sps.headers.ExtraHeadersInterceptor;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient
{
  LogListener logger;
  private int cacheSizeMb;
  private Headers headers;
  private OkHttpClient.Builder httpClient;
  private int connectTimeout;
  private int readTimeout;
  private CallAdapter.Factory callAdapterFactory;
  private CookiePolicy cookiePolicy;
  /**
   * Shared by every ApiClient in the process so the cache directory is opened once; creation and
   * use are guarded by the class lock.
   */
  private static Cache sharedCache;

  ApiClient(ApiClientBuilder builder)
  {
    this.cacheSizeMb = builder.cacheSizeMb;
    this.logger = builder.logger;
    this.headers = builder.headers;
    this.httpClient = builder.httpClient;
    this.connectTimeout = builder.connectTimeout;
    this.readTimeout = builder.readTimeout;
    this.callAdapterFactory = builder.callAdapterFactory;
    this.cookiePolicy = builder.cookiePolicy;
  }

  public <T> T createService(Context context, String baseUrl, Class<T> serviceClass)
  {
    // Use the application context
    context = context.getApplicationContext();

    // ACCEPT_NONE turns cookies off; any other policy routes them through an in-memory
    // CookieManager backed by the database through PersistentCookieJar.
    if (cookiePolicy == CookiePolicy.ACCEPT_NONE)
    {
      httpClient.cookieJar(CookieJar.NO_COOKIES);
    }
    else
    {
      CookieManager cookieHandler = new CookieManager(null, cookiePolicy);

      httpClient.cookieJar(new PersistentCookieJar(context, cookieHandler));
    }

    if (headers.size() > 0)
    {
      ExtraHeadersInterceptor headersInterceptor = new ExtraHeadersInterceptor(headers);
      httpClient.addInterceptor(headersInterceptor);
    }

    // Size is in megabytes: the default 10 gives 10 * 1024 * 1024 = 10485760 bytes. Only the first
    // client to get here sets the size, since later ones reuse sharedCache.
    if (cacheSizeMb > 0)
    {
      synchronized (ApiClient.class)
      {
        if (sharedCache == null)
          sharedCache = new Cache(context.getCacheDir(), cacheSizeMb * 1024 * 1024);
        httpClient.cache(sharedCache);
      }
    }

    // HttpLogger reaches the listener through this client's logger field, so the interceptor is
    // added only when a logger is set.
    if (logger != null)
    {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger(this));
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      httpClient.addInterceptor(loggingInterceptor);
    }

    httpClient.connectTimeout(connectTimeout, TimeUnit.SECONDS);
    httpClient.readTimeout(readTimeout, TimeUnit.SECONDS);
    // The write timeout reuses readTimeout, as there is no separate setting.
    httpClient.writeTimeout(readTimeout, TimeUnit.SECONDS);

    baseUrl = new String(baseUrl);
    if (!baseUrl.endsWith("/"))
      baseUrl += "/";

    Retrofit.Builder builder = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient.build())
        .addCallAdapterFactory(callAdapterFactory)
        .addConverterFactory(GsonConverterFactory.create());

    return builder.build().create(serviceClass);
  }
}
