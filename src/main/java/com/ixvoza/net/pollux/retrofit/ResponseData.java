package com.ixvoza.net.pollux.retrofit;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Each response model also carries status, message, headers and error body, which are transient so
 * they are never serialised.
 */
public abstract class ResponseData
{
  private transient int statusCode;
  private transient String statusMessage;
  private transient Headers headers;
  private transient ResponseBody body;

  public void readResponse(Response<?> response)
  {
    statusCode = response.code();
    statusMessage = response.message();
    setHeaders(response.headers());
    // Only the error body is kept; for success responses errorBody() is null.
    body = response.errorBody();
  }

  public static <T extends ResponseData> T parse(Class<T> responseClazz, Response<T> response)
  {
    T responseData;

    // A successful response with an empty body returns null, so it also gets a blank instance
    // below.
    if (response.isSuccessful() && response.body() != null)
    {
      responseData = response.body();
    }
    else
    {
      try
      {
        // On error or an empty body a blank instance is built, so the subclass needs an accessible
        // no-argument constructor.
        responseData = responseClazz.newInstance();
      }
      catch (InstantiationException | IllegalAccessException e)
      {
        throw new RuntimeException("Cannot create Response Data class");
      }
    }

    responseData.readResponse(response);

    return responseData;
  }

  private void setHeaders(Headers headers)
  {
    this.headers = headers;
  }
}
