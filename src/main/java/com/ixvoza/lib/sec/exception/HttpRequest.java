/*
 * Performs one blocking HTTP exchange for a request subclass and wraps the reply in an HttpResult.
 * Subclasses supply the headers, body, content type and whether the bearer header is needed.
 * execute picks GET or POST from the body, gzips large bodies and adds Content-Type and the bearer
 * summary to the subclass's own header map. It then sends, reads the response and returns its
 * headers, body and status.
 */
package com.ixvoza.lib.sec.exception;

import android.content.Context;

import com.ixvoza.lib.sec.connectivity.HttpResult;
import com.ixvoza.lib.sec.util.PhoneIdentity;
import com.ixvoza.lib.sec.util.SecLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public abstract class HttpRequest {

   public HttpResult execute(Context context, URL url) throws IOException {
      SecLog.logDebug("Sending to " + url.toString());

      String body = this.getBody();
      byte[] payload = null;

      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setUseCaches(false);
      // A null body means GET; any non-null body, even an empty one, means POST.
      connection.setRequestMethod(this.getBody() == null ? "GET" : "POST");
      connection.setDoInput(true);
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(60000);
      connection.setRequestProperty("Connection", "close");

      if (body != null) {
         // Compares the length in chars, not encoded bytes: a 256-char body is gzipped, while a
         // 255-char one is sent plain.
         if (body.length() >= 256L) { // minimum length limitation
            payload = gzip(body.getBytes("UTF-8"));
            connection.setRequestProperty("Content-Encoding", "gzip");

         } else {
            payload = body.getBytes("UTF-8");
         }

         connection.setDoOutput(true);
         // Fixed-length streaming uses the final byte count, which is the compressed length when
         // gzipped.
         connection.setFixedLengthStreamingMode(payload.length);
      }

      Map<String, String> headers = this.getHeaders();
      // These puts write into the map getHeaders returned, so subclasses must return a mutable
      // map; a repeated execute overwrites the same keys.
      headers.put("Content-Type", this.getContentType());
      if (this.isBearerRequired()) {
         headers.put("x-vf-trace-network-bearer", PhoneIdentity.getActiveSimSummary(context));
      }

      applyHeaders(connection, headers);
      connection.connect();
      if (payload != null) {
         OutputStream os = connection.getOutputStream();
         os.write(payload);
         os.flush();
         os.close();
      }

      StringBuffer inputData = new StringBuffer();
      try {
         // HttpURLConnection throws here for error statuses, so the body stays empty while
         // getResponseCode below still reports the status.
         InputStream input = connection.getInputStream();
         BufferedReader bReader = new BufferedReader(new InputStreamReader(input));

         String line = null;
         while ((line = bReader.readLine()) != null) {
            // readLine drops line terminators, so each line is rejoined with '\n', leaving a
            // trailing newline on a non-empty body.
            inputData.append(line);
            inputData.append('\n');
         }

         bReader.close();
         input.close();
         connection.disconnect();

      } catch (IOException ie) {
         SecLog.trace("No input stream for request.");
      }

      return new HttpResult(connection.getHeaderFields(), inputData.toString(), connection.getResponseCode());
   }

   private static void applyHeaders(URLConnection urlConnection, Map<String, String> headers) {
      for (String key : headers.keySet()) {
         urlConnection.setRequestProperty(key, headers.get(key));
      }
   }

   @Override
   public String toString() {
      StringBuilder response = new StringBuilder();
      return response.toString();
   }

   private byte[] gzip(byte[] payload) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputStream out = new GZIPOutputStream(baos);
      out.write(payload);
      // close writes the gzip trailer before the bytes are read; reading them earlier would give
      // an incomplete stream.
      out.close();
      return baos.toByteArray();
   }

   public abstract Map<String, String> getHeaders();

   public abstract String getBody();

   public abstract String getContentType();

   public abstract boolean isBearerRequired();
}
