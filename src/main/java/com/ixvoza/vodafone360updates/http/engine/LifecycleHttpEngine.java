package com.ixvoza.vodafone360updates.http.engine;

import android.content.Context;
import android.text.format.DateFormat;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.RequestEventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.utils.Base64Utils;
import com.ixvoza.vodafone360updates.utils.EnvironmentSetup;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP engine for the lifecycle API: every request carries the lifecycle identity headers built in
 * applyHeaders and is retried up to retryCount extra times.
 */
public class LifecycleHttpEngine extends HttpClientEngine {

	/**
	 * Sent as the vf-gig-ti-service-id header; stays at this default until shortVersion replaces
	 * it.
	 */
	private String serviceId = "MsisdnFinder Search";

	public LifecycleHttpEngine(Context context, String userAgent) {
		super(context, userAgent);
	}

	/**
	 * Replaces the service id used by all later requests on this engine, not just the next one.
	 */
	public void shortVersion(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * Sends a GET request
	 * 
	 * @param url
	 *            The destination of the GET request
	 * @param headers
	 *            Headers The headers to add to the GET request
	 * @return HttpResponse The HTTP response
	 */
	public HttpResponse get3(String url, Map<String, String> headers, EventWrapper eventWrapper) {
		return execute("GET", url, null, headers, eventWrapper);
	}

	/**
	 * Internal method that executes a request
	 * 
	 * @param requestMethod
	 *            The HTTP request method to use
	 * @param url
	 *            The destination of the request
	 * @param body
	 *            The body of the request, if any
	 * @param headers
	 *            The headers to add to the request
	 * @return HttpResponse The HTTP response
	 */
	private HttpResponse execute(String requestMethod, String url, byte[] body,
			Map<String, String> headers, EventWrapper eventWrapper) {
		HttpResponse httpResponse = null;

		loadSettings();

		// Reset per call so a cancel from an earlier call does not stop this one; a cancel during
		// the loop ends it before the next attempt.
		cancelled = false;

		// Loop for request attempts
		for (int i = 0; i < retryCount + 1 && !cancelled; i++) {
			// Attempts after the first wait a fixed 3000 ms; an interrupt only cuts the wait short
			// and the retry still runs.
			if (i != 0) { // Not the first request, wait first
				log("waiting 3000ms before next retry");
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
				}
			}

			// One-based, so with retryCount 2 the events are tagged try_number 1, 2 and 3.
			int attemptNumber = i + 1;

			SmapiReportingController.addPayload(eventWrapper,
					"try_number", String.valueOf(attemptNumber));

			log("Execute HTTP request #" + attemptNumber + ".");

			InputStream inputData = null;
			HttpURLConnection urlConnection = null;

			try {

				URL requestUrl = new URL(url);

				urlConnection = (HttpURLConnection) requestUrl.openConnection();
				urlConnection.setRequestMethod(requestMethod.toUpperCase(Locale.ENGLISH));

				// apply configuration
				configure(urlConnection);

				// add headers
				applyHeaders(urlConnection, headers);

				// Asks for an unencoded body, so the bytes read below are the raw payload with no
				// decompression step.
				urlConnection.setRequestProperty("Accept-Encoding", "identity");

				// Captured before the request is sent, because the request properties cannot be
				// read once the connection is open.
				Map<String, List<String>> requestHeaders = urlConnection.getRequestProperties();

				log("Open connection to " + url);

				if ("POST".equalsIgnoreCase(requestMethod)
						|| "PUT".equalsIgnoreCase(requestMethod)) {

					urlConnection.setDoOutput(true);

					if (body != null) {

						urlConnection.setRequestProperty("Content-Type", contentType);

						// Sends the body with a known length instead of buffering it; the write
						// must be exactly body.length bytes.
						urlConnection.setFixedLengthStreamingMode(body.length);

						urlConnection.getOutputStream().write(body);
					}
				}

				long requestInit = System.currentTimeMillis();
				// An error status code has its body in the error stream; getInputStream would throw.
				inputData = urlConnection.getResponseCode() >= 400 ? urlConnection.getErrorStream()
						: urlConnection.getInputStream(); // Initiates request

				long responseInit = System.currentTimeMillis();
				int statusCode = urlConnection.getResponseCode();

				log("Response code: " + statusCode);

				String responsePhrase = urlConnection.getResponseMessage();

				log("Response phrase: " + responsePhrase);

				Map<String, List<String>> response = urlConnection.getHeaderFields();

				eventWrapper = SmapiReportingController.addRequestHeaders(eventWrapper,
						requestHeaders);

				eventWrapper = SmapiReportingController.addResponseHeaders(eventWrapper, response,
						responseInit - requestInit, statusCode);

				// Initialize the data buffer to a 8K capacity
				ByteArrayOutputStream retrievedData = new ByteArrayOutputStream(8192);

				// Read from the stream and add that data to the buffer
				if (inputData != null) {
					byte[] readBuffer = new byte[8192];
					int bytesRead = 0;

					// Read until the entire body is consumed
					while ((bytesRead = inputData.read(readBuffer)) > 0) {
						retrievedData.write(readBuffer, 0, bytesRead);
					}
				}

				log("Received content(" + new String(retrievedData.toByteArray()) + ")");

				httpResponse = new HttpResponse(this);

				httpResponse.statusCode = statusCode;
				httpResponse.body = retrievedData.toByteArray();

				retrievedData.close();

				// 200, 201 and 400 end the loop; any other status is retried, and the last
				// attempt's response is the one returned.
				if (statusCode == 200 || statusCode == 400 || statusCode == 201) {
					// success or a status that is not retried: return the response right away
					break;
				}

				// prepare the event for the next attempt
				if (attemptNumber < retryCount + 1 && !cancelled) {
					SmapiReportingController.sendEvent(eventWrapper);
					if (eventWrapper instanceof RequestEventWrapper) {
						((RequestEventWrapper) eventWrapper).clearRequestHeaders();
						((RequestEventWrapper) eventWrapper).clearResponseHeaders();
						((RequestEventWrapper) eventWrapper).resetResponse();
						eventWrapper.setEvent(((RequestEventWrapper) eventWrapper).build());
					}
				}

			} catch (MalformedURLException malformedUrlException) {

				logError("Error creating the URL for this connection",
						malformedUrlException);

			} catch (IOException ioException) {

				// User readable error messages
				if (ioException.getMessage() == null) {

					log("Failed to process request operation due to an unknown I/O exception");

				} else {

					log("Failed to process request operation: "
							+ ioException.getMessage());
				}

			} catch (Exception unhandledException) {

				log("An exception occurred performing the request.");
				Logger.log(unhandledException);

			} finally {

				closeQuietly(inputData);
				disconnectQuietly(urlConnection);
			}
		}

		// Null when every attempt failed with an exception or the loop was cancelled before any
		// response arrived.
		return httpResponse;
	}

	/**
	 * Builds the fixed identity headers, then lays the caller's headers over them so a caller key
	 * with the same name wins; null caller values are skipped.
	 */
	@Override
	protected void applyHeaders(final URLConnection connection,
			final Map<String, String> requestHeaders) {

		Map<String, String> initParams = new HashMap<String, String>();
		String idmKey = Base64Utils.encodeToString(EnvironmentSetup.getIdmKeyGroup().getBytes(),
				0).trim();
		initParams.put("Authorization", "Basic " + idmKey);
		initParams.put("Accept", "application/xml");
		initParams.put("Content-Type", "application/xml");

		// Precondition: the context must be a HugoApplication, or this cast throws
		// ClassCastException.
		HugoApplication hugoApplication = (HugoApplication) context;
		String msisdn = hugoApplication.getSetupWizardController().getDatabaseController()
				.getIdmInfoTable().getValue("msisdn");

		initParams.put("vf-gig-ci-type", "msisdn");
		initParams.put("vf-gig-ci-identifier", msisdn);

		initParams.put("vf-gig-ti-application-id", "SETUPWIZARD");
		initParams.put("vf-gig-ti-identity-id", "SETUPWIZARD");

		String vfGigTiReferenceId = "".trim();
		if (vfGigTiReferenceId.length() == 0) {
			// Gives each request a fresh 32-character reference id, a UUID with its four dashes
			// removed.
			vfGigTiReferenceId = UUID.randomUUID().toString().replaceAll("-", "");
		}

		// kk is the 1-24 hour of the day, so midnight is written as 24; the trailing Z is appended
		// to the local time, not a UTC conversion.
		String timeStamp = DateFormat.format("yyyy-MM-ddTkk:mm:ss",
				GregorianCalendar.getInstance().getTime()) + "Z";

		initParams.put("vf-gig-ti-reference-id", vfGigTiReferenceId);
		initParams.put("vf-gig-ti-service-id", serviceId);
		initParams.put("vf-gig-ti-service-version", "1.0");
		initParams.put("vf-gig-ti-timestamp", timeStamp);
		initParams.put("x-vf-audit-partner-id", "SETUPWIZARD");

		if (requestHeaders != null && requestHeaders.size() > 0) {
			Iterator<String> keys = requestHeaders.keySet().iterator();

			while (keys.hasNext()) {
				String key = keys.next();
				if (requestHeaders.get(key) != null) {
					initParams.put(key, requestHeaders.get(key));
				}
			}
		}

		addHeaders(connection, initParams);

		log("Start Request headers");
		Map<String, List<String>> requestHeads = connection.getRequestProperties();
		for (Map.Entry<String, List<String>> entry : requestHeads.entrySet()) {
			// the credentials are not written to the log
			if (entry.getKey() != null && !"Authorization".equalsIgnoreCase(entry.getKey())) {
				// Only the first value of each header is logged.
				log("" + entry.getKey() + " -> " + entry.getValue().get(0));
			}
		}
		log("Finish Request headers");

	}

	@Override
	protected String getTag() {
		return "LifecycleAPIHttpClientEngine";
	}
}
