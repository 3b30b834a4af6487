/*
 * Makes HTTP connections in this JVM return a response-header map that finds names in any case.
 * install sets a process-wide URL stream handler factory once, guarded by a system property. For
 * http URLs the factory's handler opens a JDK connection through JDK_HTTP and wraps it in
 * Connection. On each getHeaderFields call Connection builds a case-insensitive copy of the JDK
 * header map, and it forwards its other overrides to the wrapped connection, which does the actual
 * I/O.
 */
package com.ixvoza.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Host part: Android's HttpURLConnection hands back the response headers in a map whose names match in any case, so
 * the app reads "Set-Cookie" or "Content-Type" whatever case the server wrote them in. The JDK's map keeps the case
 * as sent, and the JDK's HttpServer (under the stand-in server) sends "Set-cookie". {@link #install()} makes the http
 * connections of this JVM answer their header map as Android's do; everything else goes to the JDK's connection.
 */
public final class AndroidHttpHeaders {

    /** An http URL made before the factory is set: URLs made against it keep the JDK's own http handler. */
    private static final URL JDK_HTTP = jdkHttp();

    private AndroidHttpHeaders() {
    }

    /**
     * synchronized only orders threads that share this loaded class; the system property is what
     * guards across loaders, and it matters because URL.setURLStreamHandlerFactory throws an Error
     * once a factory is already set.
     */
    public static synchronized void install() {
        // once per JVM (a system property, as each sandbox loads this class anew)
        if (System.getProperty(AndroidHttpHeaders.class.getName()) == null) {
            // The factory answers only "http"; for any other protocol it returns null, and URL
            // then uses its own built-in handler, so https and file URLs are left alone.
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // The spec is absolute, but its protocol matches the context URL's, so the new
                    // URL takes JDK_HTTP's handler rather than asking the factory again.
                    return new Connection(url, (HttpURLConnection) new URL(JDK_HTTP, url.toString()).openConnection());
                }
            } : null);
            // The flag is set only after the factory is in place, so a failed
            // setURLStreamHandlerFactory call leaves it unset.
            System.setProperty(AndroidHttpHeaders.class.getName(), "installed");
        }
    }

    /**
     * MalformedURLException is checked, and a static field initializer cannot throw it, so it is
     * wrapped in an unchecked exception; the literal is fixed.
     */
    private static URL jdkHttp() {
        try {
            return new URL("http://127.0.0.1/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JDK's connection, with the header map of Android's. */
    private static final class Connection extends HttpURLConnection {
        /**
         * The connection that sends the request and reads the answer; the overrides below read and
         * write its state, not the wrapper's inherited fields.
         */
        private final HttpURLConnection jdk;

        Connection(URL url, HttpURLConnection jdk) {
            // super(url) gives the wrapper the requested URL, so getURL, which is not overridden,
            // answers with it.
            super(url);
            this.jdk = jdk;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            // String.CASE_INSENSITIVE_ORDER alone would throw on a null key, and the JDK's map
            // keys the status line under null, so nullsFirst lets that entry in; with this order,
            // get("Set-Cookie") finds a header sent as "Set-cookie".
            Map<String, List<String>> fields = new TreeMap<>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            // Names that differ only in case collapse into one entry, with one list replacing the
            // other; a new map is built on every call, so changes made to it do not reach the
            // connection.
            fields.putAll(jdk.getHeaderFields());
            return fields;
        }

        /**
         * Every override from here to the end forwards to jdk unchanged; getHeaderFields is the
         * only one that answers differently.
         */
        @Override public void connect() throws IOException { jdk.connect(); }
        @Override public void disconnect() { jdk.disconnect(); }
        @Override public boolean usingProxy() { return jdk.usingProxy(); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { jdk.setRequestMethod(method); }
        @Override public String getRequestMethod() { return jdk.getRequestMethod(); }
        @Override public int getResponseCode() throws IOException { return jdk.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return jdk.getResponseMessage(); }
        @Override public InputStream getInputStream() throws IOException { return jdk.getInputStream(); }
        @Override public InputStream getErrorStream() { return jdk.getErrorStream(); }
        @Override public OutputStream getOutputStream() throws IOException { return jdk.getOutputStream(); }
        @Override public Permission getPermission() throws IOException { return jdk.getPermission(); }
        @Override public void setInstanceFollowRedirects(boolean follow) { jdk.setInstanceFollowRedirects(follow); }
        @Override public boolean getInstanceFollowRedirects() { return jdk.getInstanceFollowRedirects(); }
        @Override public void setFixedLengthStreamingMode(int length) { jdk.setFixedLengthStreamingMode(length); }
        @Override public void setFixedLengthStreamingMode(long length) { jdk.setFixedLengthStreamingMode(length); }
        @Override public void setChunkedStreamingMode(int length) { jdk.setChunkedStreamingMode(length); }
        @Override public void setConnectTimeout(int timeout) { jdk.setConnectTimeout(timeout); }
        @Override public int getConnectTimeout() { return jdk.getConnectTimeout(); }
        @Override public void setReadTimeout(int timeout) { jdk.setReadTimeout(timeout); }
        @Override public int getReadTimeout() { return jdk.getReadTimeout(); }
        @Override public void setDoInput(boolean doInput) { jdk.setDoInput(doInput); }
        @Override public boolean getDoInput() { return jdk.getDoInput(); }
        @Override public void setDoOutput(boolean doOutput) { jdk.setDoOutput(doOutput); }
        @Override public boolean getDoOutput() { return jdk.getDoOutput(); }
        @Override public void setUseCaches(boolean useCaches) { jdk.setUseCaches(useCaches); }
        @Override public boolean getUseCaches() { return jdk.getUseCaches(); }
        @Override public void setIfModifiedSince(long since) { jdk.setIfModifiedSince(since); }
        @Override public long getIfModifiedSince() { return jdk.getIfModifiedSince(); }
        @Override public void setAllowUserInteraction(boolean allow) { jdk.setAllowUserInteraction(allow); }
        @Override public boolean getAllowUserInteraction() { return jdk.getAllowUserInteraction(); }
        @Override public void setRequestProperty(String key, String value) { jdk.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { jdk.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return jdk.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return jdk.getRequestProperties(); }
        /**
         * Single-header lookups such as getHeaderField are answered by jdk itself, not by the
         * case-insensitive map built above.
         */
        @Override public String getHeaderField(String name) { return jdk.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return jdk.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return jdk.getHeaderFieldKey(n); }
        @Override public long getHeaderFieldDate(String name, long fallback) { return jdk.getHeaderFieldDate(name, fallback); }
        @Override public int getHeaderFieldInt(String name, int fallback) { return jdk.getHeaderFieldInt(name, fallback); }
        @Override public long getHeaderFieldLong(String name, long fallback) { return jdk.getHeaderFieldLong(name, fallback); }
        @Override public int getContentLength() { return jdk.getContentLength(); }
        @Override public long getContentLengthLong() { return jdk.getContentLengthLong(); }
        @Override public String getContentType() { return jdk.getContentType(); }
        @Override public String getContentEncoding() { return jdk.getContentEncoding(); }
        @Override public long getExpiration() { return jdk.getExpiration(); }
        @Override public long getDate() { return jdk.getDate(); }
        @Override public long getLastModified() { return jdk.getLastModified(); }
        @Override public Object getContent() throws IOException { return jdk.getContent(); }
        @Override public String toString() { return jdk.toString(); }
    }
}
