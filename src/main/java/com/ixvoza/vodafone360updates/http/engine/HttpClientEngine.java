package com.ixvoza.vodafone360updates.http.engine;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.RequestEventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.request.ProgressTracker;
import com.ixvoza.vodafone360updates.utils.DigestTools;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.listeners.DownloadProgressListener;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Content engine to manage HTTP connections.
 */
public class HttpClientEngine {
    protected Context context;
    protected int timeoutMs;
    protected String contentType;
    protected int retryCount;
    protected boolean cancelled;
    /**
     * The X-ClientVersion header. It is computed from the application's version
     * name, truncated after its third component. For instance, 1.0.8701.3
     * gives the X-ClientVersion header 1.0.8701
     */
    private String clientVersion;
    private String agentName;

    /**
     * Constructor.
     * 
     * @param context Context
     * @param httpAgentName String
     */
    public HttpClientEngine(Context context, String httpAgentName) {
        this.context = context;
        this.agentName = httpAgentName;
        try {
            // retrieve the application's version name
            clientVersion = "Android/" +
                    shortVersion(this.context.getPackageManager().
                            getPackageInfo(this.context.getPackageName(), 0).versionName);
            // The content type is set inside the try, so if the package lookup fails it stays null
            // along with clientVersion.
            this.contentType = "application/octet-stream";
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
    }

    /**
     * Truncates a full version after its third component. For example, if the
     * input is 1.0.5534.2, this method will return 1.0.5534.
     * 
     * @param fullVersion Full version
     * @return The version up to its third component
     */
    private String shortVersion(String fullVersion) {
        // For example, "1.0.8701.3" keeps characters until the third dot, giving "1.0.8701"; a
        // version with fewer dots is returned whole.
        String version = "";
        int dots = 0;
        for (int i = 0; i < fullVersion.length(); ++i) {
            char c = fullVersion.charAt(i);
            if (c == '.') {
                dots++;
            }
            // characters are only kept until the third dot is reached
            if (dots <= 2) {
                version += c;
            }
        }
        return version;
    }

    /**
     * Loads the common settings.
     */
    protected void loadSettings() {
        // The connection timeout setting is in seconds; for example, 30 becomes 30000ms.
        timeoutMs = SettingsManager.getHttpConnTimeout((Application)context) * 1000;
        retryCount = SettingsManager.getHttpRetries((Application)context);
    }

    /**
     * Make a GET request.
     *
     * @param url Url
     * @param customHeaders Custom headers
     * @param ae Analytics event
     * @return Response
     */
    public byte[] get2(String url, Map<String, String> customHeaders, EventWrapper ae) {
        return execute("GET", url, null, customHeaders, ae);
    }

    /**
     * Make a POST request.
     *
     * @param url Url
     * @param content Content
     * @param customHeaders Custom headers
     * @param ae Analytics event
     * @return Response
     */
    public byte[] post(String url, byte[] content, Map<String, String> customHeaders,
            EventWrapper ae) {
        return execute("POST", url, content, customHeaders, ae);
    }

    /**
     * Executes an HTTP request.
     *
     * @param httpMethod HTTP method
     * @param urlStr URL
     * @param content Content
     * @param customHeaders Custom headers
     * @param ae Analytics event
     * @return Response
     */
    private byte[] execute(String httpMethod, String urlStr, byte[] content,
            Map<String, String> customHeaders, EventWrapper ae) {
        HttpURLConnection httpUrlConnection = null;
        InputStream is = null;
        Map<String, List<String>> reqProps = null;
        byte[] data = null;

        // Settings are reloaded on every call, so timeout and retry changes apply to the next
        // request.
        loadSettings();

        ByteArrayOutputStream baos = new ByteArrayOutputStream(8 * 1024);
        cancelled = false;

        // retryCount is the number of retries, so there are retryCount + 1 attempts in all;
        // cancel() stops further attempts.
        for (int tries = 0; tries < (retryCount + 1) && !cancelled; tries++) {

            // initialise baos to remove unwanted data from potential previous iteration
            baos.reset();

            if (tries != 0) {
                log("waiting 3000ms before next retry");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // ignore
                }
            }

            SmapiReportingController.addPayload(ae, "try_number", tries + 1 + "");

            log("Execute HTTP request #" + (tries + 1) + ".");
            try {
                log("Open connection to " + urlStr);
                URL url = new URL(urlStr);

                httpUrlConnection = (HttpURLConnection)url.openConnection();
                httpUrlConnection.setRequestMethod(httpMethod.toUpperCase(Locale.ENGLISH));
                configure(httpUrlConnection);
                applyHeaders(httpUrlConnection, customHeaders);

                // Asking for the identity encoding keeps the body uncompressed, so the bytes read
                // are the bytes sent.
                httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");
                // The request headers are captured here, before the body is written, for use in
                // the reporting event.
                reqProps = httpUrlConnection.getRequestProperties();
                if ("post".equalsIgnoreCase(httpMethod)) {
                    httpUrlConnection.setDoOutput(true);
                }

                if (content != null) {
                    httpUrlConnection.setRequestProperty("Content-Type", contentType);
                    // Fixed-length streaming sends the body with a Content-Length instead of
                    // buffering or chunking it.
                    httpUrlConnection.setFixedLengthStreamingMode(content.length);
                    httpUrlConnection.getOutputStream().write(content);
                }

                long requestStartTimeMillis = System.currentTimeMillis();
                is = httpUrlConnection.getInputStream();
                long requestResponseTimeMillis = System.currentTimeMillis();
                // getInputStream throws for error statuses, so a code other than 200 here is one
                // that still gave a readable body.
                int responseCode = httpUrlConnection.getResponseCode();
                log("Response code: " + responseCode);
                log("Response phrase: " + httpUrlConnection.getResponseMessage());

                Map<String, List<String>> resHeaders = httpUrlConnection.getHeaderFields();
                ae = SmapiReportingController.addRequestHeaders(ae, reqProps);
                ae = SmapiReportingController.addResponseHeaders(ae,
                        resHeaders, requestResponseTimeMillis - requestStartTimeMillis,
                        responseCode);

                if (responseCode == 200) {
                    data = new byte[8 * 1024];
                    int count = 0;
                    while ((count = is.read(data)) > 0) {
                        baos.write(data, 0, count);
                    }
                    data = null;
                    // An empty 200 body is returned as null, the same as a failure.
                    return baos.size() > 0 ? baos.toByteArray() : null;
                } else {
                    // the HTTP response code is not the expected one, record the event
                    SmapiReportingController.sendEvent(ae);
                    if (ae instanceof RequestEventWrapper) {
                        ((RequestEventWrapper)ae).clearRequestHeaders();
                        ((RequestEventWrapper)ae).clearResponseHeaders();
                        ((RequestEventWrapper)ae).resetResponse();
                        // The event is recorded, then its headers and response are cleared and the
                        // event is rebuilt for the next attempt.
                        ae.setEvent(((RequestEventWrapper)ae).build());
                    }
                }
            } catch (MalformedURLException e) {
                logError("Error creating the URL for this connection", e);
            } catch (SocketException e) {
                logError("Error requesting the content from URL: " + urlStr, e);
                SmapiReportingController.sendEvent(
                        SmapiReportingController.httpRequestErrorEvent(urlStr, e.toString(),
                                httpMethod));
            } catch (FileNotFoundException e) {
                logError("Error requesting the content from URL: " + urlStr, e);
                SmapiReportingController.sendEvent(
                        SmapiReportingController.httpRequestErrorEvent(urlStr, e.toString(),
                                httpMethod));
            } catch (EOFException e) {
                logError("Error requesting the content from URL: " + urlStr, e);
                SmapiReportingController.sendEvent(
                        SmapiReportingController.httpRequestErrorEvent(urlStr, e.toString(),
                                httpMethod));
            } catch (IOException e) {
                logError("Error getting content from URL: " + urlStr, e);
            } finally {
                closeQuietly(is);
                disconnectQuietly(httpUrlConnection);
            }
        }
        // This is reached when no attempt returned; the buffer is reset at the start of each
        // attempt, so it only holds bytes from the last attempt, and null means no data.
        return baos.size() > 0 ? baos.toByteArray() : null;
    }

    /**
     * Download file with resume option (uses the progress listener interface
     * for notifications).
     *
     * @param urlStr URL
     * @param listener Listener
     * @param outputStream Output stream
     * @param event Analytics event
     * @param progress Tracker notified of the response code, may be null
     * @return Success flag (true if successful)
     * @throws IOException If I/O error occurs
     */
    public boolean download(String urlStr, DownloadProgressListener listener,
            BufferedOutputStream outputStream, EventWrapper event, ProgressTracker progress)
            throws IOException {
        HttpURLConnection httpUrlConnection = null;
        InputStream is = null;
        log("Starting download.");

        loadSettings();

        int totalBytesWritten = 0;
        boolean requestSucceeded = false;
        boolean isResume = false;

        long totalLength = 0;
        int readBytes = 0;
        cancelled = false;
        long downloadStartTime = SystemClock.elapsedRealtime();

        for (int tries = 0; tries < (retryCount + 1) && !cancelled; tries++) {
            // sleep in case we are in a loop and not the first iteration
            if (tries != 0) {
                log("waiting 3000ms before next retry");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            SmapiReportingController.addPayload(event, "try_number",
                    String.valueOf(tries + 1));
            log("Execute HTTP request #" + (tries + 1) + " of " + (retryCount + 1) + ".");
            try {
                log("Open connection to " + urlStr);

                URL url = new URL(urlStr);
                httpUrlConnection = (HttpURLConnection)url.openConnection();
                configure(httpUrlConnection);

                // Resume is chosen when an earlier attempt wrote some bytes and either the total
                // length is unknown (0) or not yet reached; once set, isResume stays true for
                // later attempts until a full 200 response clears it.
                if ((totalBytesWritten > 0 && ((totalLength > 0 && (totalBytesWritten < totalLength))
                        || totalLength == 0))
                        || isResume) {
                    isResume = true;
                    applyHeaders(httpUrlConnection, null);
                    // The range starts at the first byte not yet written; for example, 1000 bytes
                    // written of 5000 gives "bytes=1000-4999", and an unknown length gives
                    // "bytes=1000-".
                    setRangeHeader(totalBytesWritten, totalLength, httpUrlConnection);
                } else {
                    applyHeaders(httpUrlConnection, null);
                }
                event = SmapiReportingController.addRequestHeaders(event,
                        httpUrlConnection.getRequestProperties());

                long requestStartTimeMillis = System.currentTimeMillis();
                // getResponseCode sends the request, so the tracker hears the code before the body
                // is opened.
                if (progress != null) {
                    progress.setProgress(httpUrlConnection.getResponseCode());
                }

                is = httpUrlConnection.getInputStream();
                long requestResponseTimeMillis = System.currentTimeMillis();

                int responseCode = httpUrlConnection.getResponseCode();
                Map<String, List<String>> resHeaders = httpUrlConnection.getHeaderFields();

                log("Response code: " + responseCode);

                event = SmapiReportingController.addResponseHeaders(event,
                        resHeaders, requestResponseTimeMillis - requestStartTimeMillis,
                        responseCode);

                // A fresh request only accepts 200, while a resumed one also accepts 206 (range
                // honoured), 200 (server sent the whole body again) and 416 (range rejected).
                if ((!isResume && responseCode == 200)
                        || (isResume && (responseCode == 206 || responseCode == 416 || responseCode == 200))) {
                    if (responseCode == 416) { // Range incorrect error
                        Logger.log("HttpClientEngine: Received a 416. Stored " + totalBytesWritten + " of " + totalLength);

                        SmapiReportingController.addPayload(event, "error", "download");
                        return false;
                    }

                    // On 206 the stream starts at offset totalBytesWritten, so the read counter is
                    // aligned with the bytes already stored and nothing is skipped.
                    if (responseCode == 206) {// partial resume ok
                        readBytes = totalBytesWritten;
                    } else {
                        if (isResume) {
                            isResume = false;
                        }
                        // A 200 restarts from byte 0, so the length is re-read and readBytes
                        // starts at 0; the loop below then discards bytes already stored from a
                        // previous attempt.
                        totalLength = httpUrlConnection.getContentLength();
                        Logger.log("HttpClientEngine: Content length: " + totalLength);

                        // A missing or zero length is treated as a failed attempt, because the
                        // progress arithmetic below divides by totalLength.
                        if (totalLength <= 0) {
                            Logger.log("HttpClientEngine: Received download length is 0.");

                            SmapiReportingController.sendEvent(event);
                            if (event instanceof RequestEventWrapper) {
                                ((RequestEventWrapper)event).clearRequestHeaders();
                                ((RequestEventWrapper)event).clearResponseHeaders();
                                ((RequestEventWrapper)event).resetResponse();
                                event.setEvent(((RequestEventWrapper)event).build());
                            }

                            // This goes to the next attempt through the loop's tries++ and its
                            // 3000ms sleep.
                            continue; // try again
                        }
                        readBytes = 0;
                    }
                    final int Kb64 = 64 * 1024;
                    byte[] data = new byte[Kb64];
                    int count = 0;
                    int firstPosition = 0;

                    // The cancelled flag is checked between chunks, so cancel() stops a running
                    // transfer after at most one more 64KB read.
                    while ((count = is.read(data)) > 0 && !cancelled) {
                        readBytes += count;
                        // bytes already written by a previous attempt are skipped
                        if (readBytes > totalBytesWritten) {
                            // Only the tail of this chunk past the stored bytes is written; for
                            // example, 900 bytes stored and a 300-byte chunk bringing readBytes to
                            // 1000 gives firstPosition 200, so 100 bytes are written.
                            firstPosition = count - (readBytes - totalBytesWritten);
                            totalBytesWritten += writeChunk(data, firstPosition, count
                                    - firstPosition, outputStream);
                            log("totalBytesReadFromIs(" + readBytes + ") totalBytesWritten("
                                    + totalBytesWritten + ") readBytes(" + count
                                    + ") firstPosition(" + firstPosition + ")" + "totalLength("
                                    + totalLength + ")");
                            // progress was made, so the retry count starts over
                            tries = 0;
                            if (listener != null) {
                                final long downloadElapsedTime = SystemClock.elapsedRealtime()
                                        - downloadStartTime;
                                // The estimate scales elapsed time by total/written; for example,
                                // 2000ms for 1MB of 4MB gives 8000ms, and the deviation passed on
                                // is |2 - 8| = 6 seconds.
                                final long downloadEstimatedTime = (totalLength
                                        * downloadElapsedTime) / totalBytesWritten;
                                final long downloadEstimatedSeconds = TimeUnit.MILLISECONDS
                                        .toSeconds(downloadEstimatedTime);
                                final long downloadTimeDeviation = Math.abs(TimeUnit.MILLISECONDS
                                        .toSeconds(downloadElapsedTime)
                                        - downloadEstimatedSeconds);

                                listener.onDownloadProgressUpdate(
                                        Math.round(totalBytesWritten * 100f / totalLength),
                                        downloadTimeDeviation, totalLength);
                            }

                        }
                        log("read from this request: " + count + ", written in output buffer: "
                                + count + ", total: " + totalBytesWritten + " progress: "
                                + Math.round((totalBytesWritten * 100f) / totalLength) + "%");
                    }
                    data = null;
                    // Mark that the request was ended by the Force Stop
                    if (cancelled) {
                        // The connection is closed now so that a cancelled download gives up its
                        // socket before the event is marked as failed.
                        disconnectQuietly(httpUrlConnection);
                        log("Aborting httpGet after force stop. ");
                        event = SmapiReportingController.addPayload(event, "error", "download");
                        requestSucceeded = false;
                        break;
                    }
                    requestSucceeded = true;
                    break;
                } else {
                    // there was an HTTP Response code, but it was not anticipated.
                    SmapiReportingController.sendEvent(event);
                    if (event instanceof RequestEventWrapper) {
                        ((RequestEventWrapper)event).clearRequestHeaders();
                        ((RequestEventWrapper)event).clearResponseHeaders();
                        ((RequestEventWrapper)event).resetResponse();
                        event.setEvent(((RequestEventWrapper)event).build());
                    }
                }

            } catch (MalformedURLException e) {
                logError("MalformedURLException", e);
                SmapiReportingController.addPayload(event, "error", "download");
                // A malformed URL fails the same way on every attempt, so it is rethrown at once
                // without retrying.
                throw e;

            } catch (SocketException e) {
                logError("Progress download - Error requesting content from URL: " + urlStr, e);
                SmapiReportingController.sendEvent(
                        SmapiReportingController.httpRequestErrorEvent(urlStr, e.toString(),
                                "GET"));

            } catch (final FileNotFoundException e) {
                logError("Progress download - Error requesting content from URL: " + urlStr, e);
                SmapiReportingController.sendEvent(
                        SmapiReportingController.httpRequestErrorEvent(urlStr, e.toString(),
                                "GET"));

            } catch (final EOFException e) {
                logError("Progress download - Error requesting content from URL: " + urlStr, e);
                SmapiReportingController.sendEvent(
                        SmapiReportingController.httpRequestErrorEvent(urlStr, e.toString(),
                                "GET"));
            } catch (Exception e) {
                if (e.getMessage() == null) {
                    log("Failed to openConnection/getInputStream due to an unknown I/O exception");
                } else {
                    log("IOException: openConnection/getInputStream: " + e.getMessage());
                }
                Logger.log(e);
                // A generic exception is rethrown only on the last allowed attempt; earlier
                // attempts record the event, reset it and retry.
                if ((tries + 1) >= (retryCount + 1)) {
                    // last attempt: the event records the failed download
                    SmapiReportingController.addPayload(event, "error", "download");
                    throw e;

                } else {
                    SmapiReportingController.sendEvent(event);
                    if (event instanceof RequestEventWrapper) {
                        ((RequestEventWrapper)event).clearRequestHeaders();
                        ((RequestEventWrapper)event).clearResponseHeaders();
                        ((RequestEventWrapper)event).resetResponse();
                        event.setEvent(((RequestEventWrapper)event).build());
                    }
                }
            } finally {
                closeQuietly(is);
                disconnectQuietly(httpUrlConnection);
            }
        }
        if (requestSucceeded) {
            // mark the event as successful
            SmapiReportingController.addPayload(
                    SmapiReportingController.addPayload(event,
                            "error", "none"),
                    "result_code", "0");
        } else {
            // the download was not successful
            SmapiReportingController.addPayload(event,
                    "error", "download");
        }
        return requestSucceeded;
    }

    /**
     * Sets the range header.
     *
     * @param fsize Start offset
     * @param tsize Total length, or 0 if unknown
     * @param conn HTTP connection to modify
     */
    private void setRangeHeader(long fsize, long tsize, HttpURLConnection conn) {
        // fsize is the first byte to fetch and tsize - 1 is the last, because HTTP byte ranges
        // include both ends.
        String rangeHeader = "bytes=" + fsize + "-";
        if (tsize != 0) {
            rangeHeader += (tsize - 1);
        }
        conn.setRequestProperty("Range", rangeHeader);
    }

    /**
     * Writes data to output stream.
     * 
     * @param data Data to write
     * @param fpos Start position within array to get data
     * @param len Number of bytes to read from array
     * @param outputStream Output stream to write to
     * @return Number of bytes written
     * @throws IOException If I/O error occurs
     */
    private int writeChunk(byte[] data, int fpos, int len, BufferedOutputStream outputStream)
            throws IOException {
        outputStream.write(data, fpos, len);
        // Each chunk is flushed at once, so the bytes counted in totalBytesWritten have really
        // reached the stream before a retry resumes from them.
        outputStream.flush();
        return len;
    }

    /**
     * Applies the set of headers. Custom headers are added after the default
     * ones.
     * 
     * @param conn URL connection to modify
     * @param customHeaders Custom headers to add
     */
    protected void applyHeaders(URLConnection conn, Map<String, String> customHeaders) {
        //get the imsi and imei
        String imsi = NetworkUtils.getSubscriberId(context);
        String imei = NetworkUtils.getImei(context);

        //headers are only added when both identifiers are available
        if (imsi != null && imei != null) {
            byte[] hashedImsi = AesCipher.encrypt(imsi);
            byte[] hashedImei = AesCipher.encrypt(imei);

            //add the default headers
            Map<String, String> defaultHeaders = new HashMap<String, String>();
            defaultHeaders.put("X-IMSI", DigestTools.toHex(hashedImsi));
            defaultHeaders.put("X-IMEI", DigestTools.toHex(hashedImei));
            defaultHeaders.put("X-ClientType",
                    ((HugoApplication)context).isSystemClient() ? "preloaded" : "vanilla");
            defaultHeaders.put("X-ClientVersion", clientVersion);
            defaultHeaders.put("x-updates-certificate",
                    ((HugoApplication)context).getCertificateId());

            //add the default headers to the connection
            addHeaders(conn, defaultHeaders);

            //if the user put some custom headers, use them too
            addHeaders(conn, customHeaders);
        }
    }

    /**
     * Configures a HTTP URL connection.
     * 
     * @param conn HTTP connection to configure
     */
    protected void configure(HttpURLConnection conn) {
        // Redirects are followed, and the connect and read timeouts come from loadSettings.
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
    }

    /**
     * Adds headers to a URL Connection.
     * 
     * @param conn Connection
     * @param headers Headers
     */
    protected void addHeaders(URLConnection conn, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Cancel communication.
     */
    public void cancel() {
        // The flag is reset to false at the start of each execute and download, so a cancel only
        // affects the transfer already running.
        cancelled = true;
    }

    /**
     * Get context.
     *
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get agent name.
     *
     * @return Name
     */
    public String getAgentName() {
      return agentName;
    }

    /**
     * Close InputStream without throwing exception.
     * 
     * @param is InputStream to close or null
     */
    protected void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Disconnect a HttpURLConnection quietly (without exceptions).
     *
     * @param httpUrlConnection Connection to disconnect
     */
    protected void disconnectQuietly(HttpURLConnection httpUrlConnection) {
        if (httpUrlConnection != null) {
            try {
                httpUrlConnection.disconnect();
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    /**
     * Log Information.
     *
     * @param text Information
     */
    protected void log(String text) {
        Logger.log(getTag() + ": " + text);
    }

    /**
     * Log an error with a message and exception.
     *
     * @param text Message
     * @param th Exception
     */
    protected void logError(String text, Throwable th) {
        log(text);
        Logger.log(th);
    }

    /**
     * TAG to be used for logging, overriding this method in extending class.
     * 
     * @return TAG Name
     */
    protected String getTag() {
        return "HttpClientEngine";
    }
}
