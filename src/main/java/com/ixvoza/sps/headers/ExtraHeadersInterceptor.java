package com.ixvoza.sps.headers;

import a.an;
import a.au;
import a.av;
import a.bi;
import a.bm;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Adds a fixed set of extra headers to every request that passes through this interceptor before
 * handing it on down the chain.
 */
public class ExtraHeadersInterceptor implements au {
   private an headers;

   public ExtraHeadersInterceptor(an headers) {
      this.headers = headers;
   }

   @Override
   public bm a(av chain) throws IOException {
      bi builder = chain.a().e();
      //iterate the map and append as headers
      for (Map.Entry<String,List<String>> entry : headers.c().entrySet()){
         for (String value : entry.getValue()) {
            builder.b(entry.getKey(), value);
         }
      }

      return chain.a(builder.a());
   }
}
