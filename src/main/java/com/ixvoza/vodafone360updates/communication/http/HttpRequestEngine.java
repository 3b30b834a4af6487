/*
 * Sends HTTP and HTTPS requests with a retry loop, and downloads files into a request's output
 * stream, resuming a broken download with a Range header where the server allows it.
 * performRequest and downloadContent follow the same path: loadSettings refreshes the timeout and
 * retry count, and RetryAfterManager may hold the request back. Each attempt then opens a
 * connection, applies configureConnection and the headers, records the response code and headers
 * on the request, feeds the headers to RetryAfterManager, and closes the stream and connection in
 * finally. Only the checked exceptions caught in each loop lead to another attempt; any response
 * that arrives ends the loop. For authenticated HTTPS requests, validatePins checks the server
 * certificates against public key pins kept in AppSettings, and savePins rewrites that stored
 * value from the latest response header.
 */
package com.ixvoza.vodafone360updates.communication.http;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.ixvoza.vodafone360updates.communication.TlsSocketFactory;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.headers.CacheHeaders;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.FileRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.helpers.retry.RetryAfterManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance keeps timeout and retry values that each public entry call reloads, so a change in
 * the remote settings applies from the next request on.
 */
public class HttpRequestEngine {

	/**
	 * Holds the application context rather than the passed one; it is used for settings reads and
	 * RetryAfterManager calls.
	 */
	private Context appContext;

	/**
	 * Both start at 0 and get real values from loadSettings at the start of each public call;
	 * configureConnection reads timeoutMillis for the connect and read timeouts.
	 */
	private int timeoutMillis = 0;
	private int maxRetries = 0;

	public HttpRequestEngine(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/**
	 * A null or empty map sets nothing; otherwise each entry goes through setRequestProperty,
	 * which replaces an earlier value under the same key, so a later call wins.
	 */
	protected void applyHeaders(URLConnection conn, Map<String, String> headers) {
		if (headers == null || headers.isEmpty()) {
			return;
		}

		for (Map.Entry<String, String> header : headers.entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
	}

	/**
	 * As written it passes an empty map and so adds no header; being protected, a subclass can
	 * override it to supply defaults.
	 */
	protected void applyDefaultHeaders(URLConnection conn) {
	    applyHeaders(conn, new HashMap<String, String>());
	}

    /**
     * Defaults go first so that the request's own headers override any default with the same name.
     */
    protected void applyRequestHeaders(URLConnection conn, HttpRequest httpRequest) {
        applyDefaultHeaders(conn);
        applyHeaders(conn, httpRequest.getRequestHeaders());
    }

	/**
	 * Must run before the connection is used, since timeouts and redirect handling only affect the
	 * request that follows; both timeouts share one value from loadSettings.
	 */
	protected void configureConnection(HttpURLConnection conn) {
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
	}

	protected void loadSettings() {
        // The remote timeout is given in seconds and is turned into milliseconds here.
        timeoutMillis = RemoteSettings2.getRemoteInt(appContext, "setting.httpconntimeout") * 1000;
        maxRetries = RemoteSettings2.getRemoteInt(appContext, "setting.httpretries");

        // The floors keep a missing or zero setting usable: a timeout of 0 gives 1000 ms and
        // retries of 0 give a single attempt, while 15 and 2 give 15000 ms and three attempts.
        timeoutMillis = Math.max(timeoutMillis, 1000);
        maxRetries = Math.max(maxRetries, 0);
	}

    /**
     * Only the exact upper-case names POST and PUT count as having a body; null or any other
     * method, including lower-case "post", returns false, so no content is written.
     */
    protected boolean hasRequestBody(String method) {
        if (method != null) {
            switch (method) {
            case "POST":
            case "PUT":
                return true;
            }
        }
        return false;
    }

    /**
     * Makes one attempt plus up to maxRetries more after exceptions, and stores the code, headers
     * and body on httpRequest. It calls reportError at the end when the request reports an error,
     * and sends content only for POST or PUT.
     */
    public void performRequest(HttpRequest httpRequest, byte[] content) {
        loadSettings();

        Link link = httpRequest.getLink();

        // When RetryAfterManager still blocks this link, the method returns before any attempt,
        // leaving the response code untouched and reporting no error.
        if (!RetryAfterManager.canRetry(appContext, link)) {
            log("This request is not yet allowed to pass. Wait until it does.");
            return;
        }

        // One buffer serves all attempts; it is reset before each body is read, so bytes from an
        // earlier attempt never mix into the stored data.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);

        // Runs at most maxRetries + 1 times and stops early once the request is done or its
        // callback's check returns true; with maxRetries 2 there are up to three attempts and two
        // 3000 ms pauses.
        for (int retry = 0; retry < maxRetries + 1 && !httpRequest.isDone()
                && (httpRequest.getCallback() == null || !httpRequest.getCallback().check()); retry++) {

            // The pause comes only before the second and later attempts; an interrupt just cuts
            // the wait short and the attempt goes on.
            if (retry != 0) {
                log("waiting 3000ms before next retry");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
            }

            log("Execute HTTP Request #" + (retry + 1) + ".");

            InputStream in = null;
            HttpURLConnection conn = null;

            try {

                log("Open connection to " + link.getHref());

                URL url = new URL(link.getHref());
                // The scheme check is a case-sensitive prefix test on the href; the
                // TlsSocketFactory constructor is the call in this block that can throw the
                // NoSuchAlgorithmException and KeyManagementException handled below.
                if (link.getHref().startsWith("https")) {
                    conn = (HttpsURLConnection) url.openConnection();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(new TlsSocketFactory());
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                // A link without a method is sent as GET.
                conn.setRequestMethod(link.getMethod() == null ? "GET" : link.getMethod());

                configureConnection(conn);
                applyRequestHeaders(conn, httpRequest);

                // getRequestProperties throws IllegalStateException once a connection is made, so
                // this dump has to come before the body is written or the response is read.
                if (Logger.isFileLogEnabled()) {
                    log("request headers to: " + link.getHref());
                    if (conn.getRequestProperties() != null) {
                        for (Map.Entry<String, List<String>> headerEntry : conn.getRequestProperties().entrySet()) {
                            log(" " + headerEntry.getKey() + "=" + headerEntry.getValue());
                        }
                    }
                }

                // The body is written only for POST or PUT with non-null content; a null body is
                // logged and the request goes out without one.
                if (hasRequestBody(link.getMethod())) {
                    if (content == null) {
                        log("Should send content but content is null.");
                    } else {
                        log("Sending content.");
                        // The Content-Type comes from the link and is only set when a body is
                        // actually sent.
                        conn.setRequestProperty("Content-Type", link.getContentType());

                        // Fixed-length streaming sends the exact byte count as Content-Length and
                        // streams the body without buffering all of it in the connection; it must
                        // be set before getOutputStream.
                        conn.setFixedLengthStreamingMode(content.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(content);
                    }
                }

                // Taken before the first call that reads the response, so the logged duration
                // includes waiting for the server; with file logging on, getHeaderFields is that
                // first call.
                long timeRequest = System.currentTimeMillis();

                if (Logger.isFileLogEnabled()) {
                    log("response headers to: " + link.getHref());
                    if (conn.getHeaderFields() != null) {
                        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                            log(" " + entry.getKey() + "=" + entry.getValue());
                        }
                    }
                }

                // The length is -1 when the server sends none; it is only used in the log line.
                int len = conn.getContentLength();
                // The code is stored before the pin check so validatePins can overwrite it with -1
                // when enforced pins fail.
                httpRequest.setResponseCode(conn.getResponseCode());
                httpRequest.setResponseHeaders(conn.getHeaderFields());

                // public key pinning validation
                if (httpRequest.isAuthenticated() && conn instanceof HttpsURLConnection) {
                    log("validating https public key pins for request: " + httpRequest.getClass().getSimpleName());
                    validatePins((HttpsURLConnection) conn, httpRequest);
                    // A -1 here while the connection itself reports a real code means validatePins
                    // rejected the server; the loop ends without reading the body, so no response
                    // data is set.
                    if (httpRequest.getResponseCode() == -1 && conn.getResponseCode() != -1) {
                        log("Public key pins do not match, response is discarded.");
                        break;
                    }
                }

                // 2xx and 3xx responses are read from the normal stream, all other codes from the
                // error stream, which can be null.
                if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
                    in = conn.getInputStream();
                } else {
                    in = conn.getErrorStream();
                }
                long timeFinished = System.currentTimeMillis();

                log("Response code: " + httpRequest.getResponseCode() + " / " + conn.getResponseMessage() + " length: " + len + " url: " + link.getHref() + " (" + (timeFinished - timeRequest) + " ms)");

                // server headers might tell us how long we should wait for the next retry
                RetryAfterManager.scheduleRetry(appContext, link.getHref(), CacheHeaders
                        .parseHeaders(conn.getHeaderFields()));

                byte[] buffer = new byte[8192];
                baos.reset();
                // An error answer without a body has no error stream.
                for (int count = 0; in != null && (count = in.read(buffer)) > 0;) {
                    baos.write(buffer, 0, count);
                }

                // The body is stored for any status code, including 5xx, so a server error
                // response ends the loop like a success.
                httpRequest.setResponseData(baos.toByteArray());
                break;
            } catch (MalformedURLException e) {
                // Each handler here marks a failure with -1 only while no code was recorded, so a
                // code already read from the server survives a later read failure; the loop then
                // goes on to the next attempt.
                logError("Error creating the URL for this connection", e);
                if (httpRequest.getResponseCode() == 0) {
                    httpRequest.setResponseCode(-1);
                }
            } catch (SocketException e) {
                logError("Error requesting the content from URL: " + link.getHref(), e);
                if (httpRequest.getResponseCode() == 0) {
                    httpRequest.setResponseCode(-1);
                }
            } catch (EOFException e) {
                logError("Error requesting the content from URL: " + link.getHref(), e);
                if (httpRequest.getResponseCode() == 0) {
                    httpRequest.setResponseCode(-1);
                }
            } catch (FileNotFoundException e) {
                logError("Error requesting the content from URL: " + link.getHref(), e);
                if (httpRequest.getResponseCode() == 0) {
                    httpRequest.setResponseCode(-1);
                }
            } catch (IOException e) {
                logError("Error getting content from URL: " + link.getHref(), e);
                if (httpRequest.getResponseCode() == 0) {
                    httpRequest.setResponseCode(-1);
                }
            } catch (NoSuchAlgorithmException e) {
                logError("Error setting TLS 1.2 - Algorithm error: " + link.getHref(), e);
                if (httpRequest.getResponseCode() == 0) {
                    // keep an already received HTTP response code
                    httpRequest.setResponseCode(-1);
                }
            } catch (KeyManagementException e) {
                logError("Error setting TLS 1.2 - Key management error: " + link.getHref(), e);
                if (httpRequest.getResponseCode() == 0) {
                    // keep an already received HTTP response code
                    httpRequest.setResponseCode(-1);
                }
            } finally {
                closeStream(in);
                disconnectQuietly(conn);

                // Runs after every attempt, including ones ended by break or a caught exception;
                // only codes 400 to 499 call finish, while -1 and 5xx do not.
                if(httpRequest.getResponseCode() >= 400 && httpRequest.getResponseCode() < 500) {
                    // 4xx responses finish the request
                    httpRequest.finish();
                }
            }
        }
        // Runs once after the loop, whether it ended by break, by the request becoming done or by
        // running out of attempts.
        if (httpRequest.isError()) {
            httpRequest.reportError();
        }
    }

    /**
     * Downloads the link with GET, keeping fileSize, bytesAdded and rangeSupported across attempts
     * so a later attempt asks only for the missing bytes. Progress goes to the file handler, and
     * after a 200 or 206 body has been read the request is flagged for renaming.
     */
    public void downloadContent(FileRequest fileRequest) {
        loadSettings();

        Link link = fileRequest.getLink();

        if (!RetryAfterManager.canRetry(appContext, link)) {
            log("This request is not yet allowed to pass. Wait until it does.");
            return;
        }

        // fileSize comes from the last 200 response's length (-1 if unknown) and bytesAdded counts
        // bytes already written to the output stream; both survive across attempts.
        long fileSize = 0;
        int bytesAdded = 0;
        boolean rangeSupported = false;
        // elapsedRealtime is monotonic, so the progress timing is not disturbed by wall-clock
        // changes; it starts once for all attempts.
        long startTime = SystemClock.elapsedRealtime();

        for (int retry = 0; retry < maxRetries + 1 && !fileRequest.isDone()
                && (fileRequest.getCallback() == null || !fileRequest.getCallback().check()); retry++) {

            if (retry != 0) {
                log("waiting 3000ms before next retry");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
            }

            log("Execute HTTP request #" + (retry + 1) + ".");

            InputStream in = null;
            HttpURLConnection conn = null;

            try {
                log("Open Connection to " + link.getHref());

                URL url = new URL(link.getHref());
                if (link.getHref().startsWith("https")) {
                    conn = (HttpsURLConnection) url.openConnection();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(new TlsSocketFactory());
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                // Always GET, whatever method the link names.
                conn.setRequestMethod("GET");

                configureConnection(conn);
                applyRequestHeaders(conn, fileRequest);

                // Since && binds tighter than ||, a range is asked for when bytes were saved and
                // the size is 0 or still larger than bytesAdded, or whenever an earlier 206 showed
                // ranges work; a size of -1 sends no range unless rangeSupported is set.
                if ((bytesAdded > 0
                        && ((fileSize > 0 && bytesAdded < fileSize) || fileSize == 0) || rangeSupported)) {
                    applyDefaultHeaders(conn);
                    setRangeHeader(bytesAdded, fileSize, conn);
                    log("the previous download attempt only saved " + bytesAdded + " bytes. let's resume download... (if server supports partial content)");
                } else {
                    applyDefaultHeaders(conn);
                }

                long timeRequest = System.currentTimeMillis();
                // Reading the content length makes the connection send the request, so the timing
                // starts just before it.
                int lenContent = conn.getContentLength();

                fileRequest.setResponseCode(conn.getResponseCode());
                fileRequest.setResponseHeaders(conn.getHeaderFields());

                if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
                    in = conn.getInputStream();
                } else {
                    in = conn.getErrorStream();
                }
                long timeFinished = System.currentTimeMillis();

                if (Logger.isFileLogEnabled()) {
                    log("Response code: " + fileRequest.getResponseCode() + " / "
                            + conn.getResponseMessage() + " length: "
                            + lenContent + " url: " + link.getHref() + " ("
                            + (timeFinished - timeRequest) + " ms)");
                }

                // server headers might tell us how long we should wait for the next retry
                RetryAfterManager.scheduleRetry(appContext, link.getHref(), CacheHeaders
                        .parseHeaders(conn.getHeaderFields()));

                // Only 200 and 206 write data; any other code falls through to the break and ends
                // the loop without another attempt.
                if (fileRequest.getResponseCode() == 200 || fileRequest.getResponseCode() == 206) {
                    // 200 OK or 206 partial content (resume)
                    int index = 0;
                    // On 206, index starts at the first byte the server sends; on 200 it stays 0
                    // and fileSize is taken from the new response.
                    if (fileRequest.getResponseCode() == 206) {
                        String contentRange = conn.getHeaderField("Content-Range");
                        // e.g.: Content-Range bytes 500-999/2447
                        if (contentRange != null && contentRange.contains("bytes ") && contentRange.contains("-")) {
                            // The start is the text between the first space and the first hyphen:
                            // "bytes 500-999/2447" gives 500, so index begins at 500; a header
                            // without those markers leaves index at 0.
                            index = Integer.parseInt(contentRange.substring(contentRange.indexOf(" ") + 1, contentRange.indexOf("-")));
                            rangeSupported = true;
                        }
                    } else {
                        fileSize = conn.getContentLength();
                    }

                    // One percent of the announced length, kept between 8192 and 65536 bytes:
                    // 2,000,000 gives 20000, 10,000,000 gives 65536, and an unknown length of -1
                    // gives 8192.
                    int byteChunkSize = Math.min(Math.max(8192, lenContent / 100), 65536);
                    log("Chunk size: " + byteChunkSize);
                    int count = 0;
                    byte[] buffer = new byte[byteChunkSize];
                    // The done check comes after each read, so a chunk read just as the request
                    // becomes done is dropped unwritten.
                    while ((count = in.read(buffer)) > 0 && !fileRequest.isDone()) {
                        // index is the absolute file position just after this chunk; only the part
                        // past bytesAdded is new.
                        index += count;
                        if (index > bytesAdded) {
                            { // the buffer may start with already downloaded bytes, skip them
                                // Example: with 500 bytes saved and a 200 restarting at byte 0,
                                // the first 8192-byte read ends at index 8192, so 7692 bytes are
                                // written from offset 500; after a 206 starting at 500, that read
                                // ends at 8692 and all 8192 bytes are written from offset 0.
                                int length = (index - bytesAdded);
                                length = count - length;
                                bytesAdded += writeChunk(buffer, length, count - length, fileRequest.getOutputStream());
                                retry = 0; // data was written, so the retry counter starts over
                            }

                            if (fileRequest.getFileHandler() != null) {
                                // bytesAdded is positive here, because a chunk ending past
                                // bytesAdded always writes at least one byte, so the division
                                // below never divides by zero.
                                long elapsedMillis = SystemClock.elapsedRealtime() - startTime;
                                // bytesAdded : elapsedMillis = fileSize : etaMillis
                                long etaMillis = (fileSize * elapsedMillis) / bytesAdded;

                                // etaMillis is the estimated total time, so its difference from
                                // the elapsed time is the seconds left; fileSize 1,000,000 with
                                // 250,000 bytes after 10,000 ms gives 40,000 ms total, 25 percent
                                // and 30 seconds left.
                                long tmpSecs = TimeUnit.MILLISECONDS.toSeconds(etaMillis);
                                long currentSecs = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);

                                fileRequest.getFileHandler()
                                        .onDownloadProgressUpdate((int) Math.round((bytesAdded * 100f) / fileSize),
                                                Math.abs(currentSecs - tmpSecs), fileSize);
                            }
                            retry = 0;
                        }
                    }
                    // Set once the stream ends, including when the read loop stopped because the
                    // request became done.
                    fileRequest.setRenameOnComplete(true);
                }
                // Any response that gets this far ends the loop, so only the exceptions below lead
                // to another attempt.
                break;
            } catch (MalformedURLException e) {
                logError("Error creating the URL for this connection", e);
                if (fileRequest.getResponseCode() == 0) {
                    fileRequest.setResponseCode(-1);
                }
            } catch (SocketException e) {
                logError("Error requesting the content from URL: " + link.getHref(), e);
                if (fileRequest.getResponseCode() == 0) {
                    fileRequest.setResponseCode(-1);
                }
            } catch (EOFException e) {
                logError("Error requesting the content from URL: " + link.getHref(), e);
                if (fileRequest.getResponseCode() == 0) {
                    fileRequest.setResponseCode(-1);
                }
            } catch (FileNotFoundException e) {
                logError("Error requesting the content from URL: " + link.getHref(), e);
                if (fileRequest.getResponseCode() == 0) {
                    fileRequest.setResponseCode(-1);
                }
            } catch (IOException e) {
                logError("Error getting content from URL: " + link.getHref(), e);
                // With maxRetries 2, an IOException on the third attempt sets -1 even after a 200
                // was recorded; since written data resets retry to 0, this only hits an attempt
                // that wrote nothing.
                if (fileRequest.getResponseCode() == 0 || retry == maxRetries) {
                    // keep an already received HTTP response code,
                    // unless the request failed for the last retry
                    fileRequest.setResponseCode(-1);
                }
            } catch (NoSuchAlgorithmException e) {
                logError("Error setting TLS 1.2 - Algorithm error: " + link.getHref(), e);
                if (fileRequest.getResponseCode() == 0) {
                    // keep an already received HTTP response code
                    fileRequest.setResponseCode(-1);
                }
            } catch (KeyManagementException e) {
                logError("Error setting TLS 1.2 - Key management error: " + link.getHref(), e);
                if (fileRequest.getResponseCode() == 0) {
                    // keep an already received HTTP response code
                    fileRequest.setResponseCode(-1);
                }
            } finally {
                closeStream(in);
                disconnectQuietly(conn);

                if(fileRequest.getResponseCode() >= 400 && fileRequest.getResponseCode() < 500) {
                    // 4xx responses finish the request
                    fileRequest.finish();
                }
            }
        }
        if (fileRequest.isError()) {
            fileRequest.reportError();
        }
    }

    /**
     * Set a range header to repair broken downloads.
     * 
     * @param contentStartIndex
     *            index of the first byte in the content range
     * @param contentEndIndex
     *            total content length; the range ends at its last byte, or is open-ended if set to 0
     * @param conn
     *            the connection for which the range must be specified
     */
    private void setRangeHeader(long contentStartIndex, long contentEndIndex, HttpURLConnection conn) {
        String range = "bytes=" + contentStartIndex + "-";
        // For start 500 and total 2447 the header is "bytes=500-2446", as the last byte index is
        // one less than the length; a total of 0 gives the open-ended "bytes=500-".
        if (contentEndIndex != 0) {
            contentEndIndex--;
            range += contentEndIndex;
        }
        conn.setRequestProperty("Range", range);
    }

    /**
     * Flushes after each chunk so the bytes reach the underlying stream before they are counted;
     * returns count, which the caller adds to bytesAdded.
     */
    private int writeChunk(byte[] buffer, int offset, int count, BufferedOutputStream bos) throws IOException {
        bos.write(buffer, offset, count);
        bos.flush();

        return count;
    }

    /**
     * Each message carries the getTag prefix, so a subclass overriding getTag gets its own label.
     */
    protected void log(String message) {
        Logger.log(getTag() + ": " + message);
    }

    /**
     * Logs the message first, then the throwable as a separate entry.
     */
    protected void logError(String message, Throwable throwable) {
        log(message);
        Logger.log(throwable);
    }

    protected String getTag() {
        return "HttpA42Engine";
    }

    /**
     * A failure to close is ignored, as the response has already been stored by then.
     */
    protected void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Catches any Exception so a failing disconnect in a finally block cannot replace the outcome
     * of the attempt.
     */
    protected void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns a received pin header into the stored form that validatePins reads back: max-age
     * becomes an absolute Expires time, pin-sha256, report-uri and includeSubDomains are kept, and
     * other tokens are dropped. An empty header deletes the stored value.
     */
    private void savePins(String publicKeyPins, Date now) {
        if(TextUtils.isEmpty(publicKeyPins)) {
            log("pins are empty now. delete from settings...");
            AppSettings.remove(appContext, "setting.public_key_pins");
        } else {
            StringBuffer pinsForSettings = new StringBuffer();

            // Anything not starting with the report-only name is stored as enforcing.
            boolean requiresPinning = !publicKeyPins.startsWith("Public-Key-Pins-Report-Only");
            // Cutting at the first space drops the "Name: " prefix that validatePins added and
            // leaves the directives.
            String strippedPins = publicKeyPins;
            if(publicKeyPins.contains(" ")) {
                strippedPins = publicKeyPins.substring(publicKeyPins.indexOf(" ")).trim();
            } else {
                strippedPins = strippedPins.trim();
            }

            // Tokens are split on semicolons and their names matched case-insensitively, while
            // values keep their case.
            for(String token : strippedPins.split(";")) {
                token = token.trim();
                String tokenLower = token.toLowerCase();

                if(TextUtils.isEmpty(token)) {
                    continue;
                } else if(tokenLower.startsWith("max-age".toLowerCase() + "=")) {
                    // With now at T milliseconds and max-age=60, the stored token is Expires= T +
                    // 60000; a value that is not a number is logged and adds no Expires token.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(now);
                    String maxAge = token.substring(token.indexOf("=") + 1);
                    try {
                        cal.add(Calendar.SECOND, (int) Long.parseLong(maxAge));
                        if(pinsForSettings.length() > 0) {
                            pinsForSettings.append("; ");
                        }
                        pinsForSettings.append("Expires=").append(cal.getTimeInMillis());
                    } catch (NumberFormatException e) {
                        log("Invalid max-age value: " + maxAge);
                    }
                } else if(tokenLower.startsWith("pin-sha256".toLowerCase() + "=")
                        || tokenLower.startsWith("report-uri".toLowerCase() + "=")
                        || token.equalsIgnoreCase("includeSubDomains")) {

                    // Tokens are joined with "; " so the stored value splits the same way in
                    // validatePins.
                    if(pinsForSettings.length() > 0) {
                        pinsForSettings.append("; ");
                    }
                    pinsForSettings.append(token);
                } else {
                    log("unknown HPKP token: " + token);
                }
            }

            // The stored value starts with the header name again, which is how validatePins later
            // tells enforcing pins from report-only ones.
            String headerValue = (requiresPinning ? "Public-Key-Pins" : "Public-Key-Pins-Report-Only") + ": " + pinsForSettings.toString();
            log("saving pins in settings: " + headerValue);

            AppSettings.setString(appContext, "setting.public_key_pins", headerValue);
        }
    }

    /**
     * Validates the server certificates against the stored (or received) HTTP public key pins
     * and stores the received pins when the validation succeeds.
     * 
     * @param conn
     *            the https connection with the server response
     * @param request
     *            the request that is reported when the validation fails
     */
    private void validatePins(HttpsURLConnection conn, HttpRequest request) {
        // One timestamp serves computing expiry from max-age, the expiry comparison and savePins.
        final Date now = new Date();

        final String storedPublicKeyPins = AppSettings.getString(appContext, "setting.public_key_pins");

        // first, try to find pin enforcement or report-only header
        String headerName = "Public-Key-Pins-Report-Only";
        // The report-only header is looked up first, so when a response sends both headers the
        // enforcing one is not used.
        String publicKeyPins = conn.getHeaderField("Public-Key-Pins-Report-Only");
        if(TextUtils.isEmpty(publicKeyPins)) {
            headerName = "Public-Key-Pins";
            publicKeyPins = conn.getHeaderField("Public-Key-Pins");
        }
        if(!TextUtils.isEmpty(publicKeyPins)) {
            // The prefix gives a received header the same "Name: directives" shape as the stored
            // value.
            publicKeyPins = headerName + ": " + publicKeyPins;
        }

        // With neither stored nor received pins there is nothing to check or save, so the method
        // returns without touching the response code.
        if(TextUtils.isEmpty(storedPublicKeyPins) && TextUtils.isEmpty(publicKeyPins)) {
            log("https public key pin validation is disabled!");
            return;
        }

        // Stored pins take priority; the received header is used for the check only when nothing
        // is stored, but it is still what gets saved after a successful check.
        String pinsToValidate = storedPublicKeyPins;
        if(TextUtils.isEmpty(storedPublicKeyPins)) {
            pinsToValidate = publicKeyPins;
        }

        // Decides below whether a failed check blocks the request or is only reported.
        boolean requiresPinning = !pinsToValidate.startsWith("Public-Key-Pins-Report-Only");
        String strippedPins = pinsToValidate;
        if(pinsToValidate.contains(" ")) {
            strippedPins = pinsToValidate.substring(pinsToValidate.indexOf(" ")).trim();
        } else {
            strippedPins = strippedPins.trim();
        }

        // storedPins holds the expected base64 hashes; observedPins collects the hashes of server
        // keys that matched none of them, for the error event.
        final Set<String> storedPins = new HashSet<>();
        final Set<String> observedPins = new HashSet<>();
        Date expires = null;
        long maxage = -1;

        for(String token : strippedPins.split(";")) {
            token = token.trim();
            String tokenLower = token.toLowerCase();

            if(TextUtils.isEmpty(token) || tokenLower.startsWith("report-uri".toLowerCase() + "=")
                    || token.equalsIgnoreCase("includeSubDomains")) {
                // we don't need the url or includeSubDomains flag for pin validation
                continue;
            } else if(tokenLower.startsWith("Expires".toLowerCase() + "=")) {
                // Expires appears only in the stored form written by savePins and holds epoch
                // milliseconds.
                Calendar calendar = Calendar.getInstance();
                String expiresStr = token.substring(token.indexOf("=") + 1);
                try {
                    calendar.setTimeInMillis(Long.parseLong(expiresStr));
                    expires = calendar.getTime();
                } catch(NumberFormatException e) {
                    log("Invalid expires value: " + expiresStr);
                }
            } else if(tokenLower.startsWith("max-age".toLowerCase() + "=")) {
                String maxAgeStr = token.substring(token.indexOf("=") + 1);
                try {
                    maxage = Long.parseLong(maxAgeStr);
                } catch(NumberFormatException e) {
                    log("Invalid max-age value: " + maxAgeStr);
                    continue;
                }
                // max-age sets the expiry only when no Expires token came earlier in the same
                // value; max-age=60 gives now plus 60 seconds.
                if(expires == null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    calendar.add(Calendar.SECOND, (int) maxage);
                    expires = calendar.getTime();
                }
            } else if(tokenLower.startsWith("pin-sha256".toLowerCase() + "=")) {
                // Quotes are removed, so pin-sha256="X" and pin-sha256=X give the same pin.
                String pinValue = token.substring(token.indexOf("=") + 1).replace("\"", "");
                if(!TextUtils.isEmpty(pinValue)) {
                    storedPins.add(pinValue);
                }
            } else {
                log("parsing pin headers... unknown token: " + token);
            }
        }

        boolean isValid = false;
        // A real check is needed only when an expiry exists, is not in the past and at least one
        // pin was parsed; a missing or past expiry, or no pins, counts as valid without looking at
        // certificates.
        if(expires != null && !expires.before(now) && !storedPins.isEmpty()) {
            log("public key pins: " + strippedPins);
        } else {
            isValid = true;
            log("public key pins not found or are expired! expires=" + expires + " pins=" + storedPins);
        }

        if(!isValid) {
            try {
                // The chain is walked in order, and the first certificate whose key hash is a
                // stored pin passes the check.
                Certificate[] certs = conn.getServerCertificates();
	            MessageDigest md = MessageDigest.getInstance("SHA-256");

	            for(Certificate cert : certs) {
	                X509Certificate x509 = (X509Certificate) cert;

	                // hash the encoded public key
	                byte[] hash = x509.getPublicKey().getEncoded();
	                // The digest covers the encoded public key (SubjectPublicKeyInfo for X.509
	                // keys), and digest() resets md, so one instance serves each certificate.
	                md.update(hash, 0, hash.length);
	                // Base64 without line breaks matches the text form of the pin-sha256 values.
	                String encoded = Base64.encodeToString(md.digest(), Base64.NO_WRAP);

	                // check for a match
	                if(storedPins.contains(encoded)) {
	                    isValid = true;
	                    break;
	                }

	                log("tested public key pin: " + encoded + " cert: " + x509.getSubjectX500Principal().getName());
	                observedPins.add(encoded);
	            }
	        } catch(Exception e) {
	            // Any exception here, such as a certificate that is not X.509, leaves isValid
	            // false, so it is handled as a failed check.
	            logError("exception validating pins: ", e);
	        }
        }

        // The received header is saved, not the stored one, so a successful check on a response
        // without pin headers removes the stored pins.
        if(isValid) {
            log("Public Key Pins validation: OK!");
            // store the received pins for the next check
            savePins(publicKeyPins, now);
        } else {
            log("Public Key Pins validation: failed! tested: " + observedPins + " stored: " + storedPins);
            log("Sending SMAPI event https_validation_error...");

            // The event carries the observed and expected hashes and the expiry that made the
            // check apply.
            SmapiController.getInstance().sendHttpsValidationError(request.isRetryable(), request.getPath(), request.getLink().getHref(), observedPins, storedPins, expires);

            if(requiresPinning) {
                log("The https public key pin validation blocks this request.");
                // performRequest checks for this -1 right after the call and drops the response.
                request.setResponseCode(-1);
            } else {
                log("The https public key pin validation will block requests in future versions....");
            }
        }
    }
}
