/*
 * OkHttp interceptor that adds a fixed set of headers, given at construction, to every request
 * before passing the request down the chain.
 */
package com.ixvoza.sps.headers;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ExtraHeadersInterceptor implements Interceptor {
   private Headers headers;

   public ExtraHeadersInterceptor(Headers headers) {
      this.headers = headers;
   }

   @Override
   public Response intercept(Chain chain) throws IOException {
      Request.Builder builder = chain.request().newBuilder();
      //iterate the map and append as headers
      for (Map.Entry<String,List<String>> entry : headers.toMultimap().entrySet()){
         for (String value : entry.getValue()) {
            builder.addHeader(entry.getKey(), value);
         }
      }

      // The original request is left unchanged; only the rebuilt copy with the extra headers goes
      // on down the chain.
      return chain.proceed(builder.build());
   }
}
