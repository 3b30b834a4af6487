/*
 * Gathers the details of one HTTP request and its response, then transfers them onto a reporting
 * Event. The constructor stores the request fields and creates the payload and header maps.
 * Callers then add payload entries and headers and record the response. build() creates a fresh
 * Event from the stored request fields, and evaluateResult() derives a "result" payload entry.
 * applyToEvent() copies the maps and the response onto the inherited event field. That field is
 * filled only by setEvent, so the Event returned by build must be passed to setEvent before
 * applyToEvent does anything.
 */
package com.ixvoza.vodafone360updates.sew.event;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestEventWrapper extends EventWrapper {
	/**
	 * The parent's description is private, so this copy is what toString and build read.
	 */
	private String description = null;
	private String backend = null;
	private String protocol = null;
	private String url = null;
	private String method = null;
	private String clientType = null;
	private String body = null;
	private String useCase = null;
	
	/**
	 * -1 marks a response that was never recorded; resetResponse restores these markers.
	 */
	private int responseCode = -1;
	private long duration = -1;
	
	
	
	/**
	 * build refuses to create an event while this is false; the constructor sets it only after the
	 * maps exist.
	 */
	private boolean initialized = false;
	
	/**
	 * When false, evaluateResult adds nothing, so no "result" entry reaches the event.
	 */
	private boolean calculateResult = true;
	
	
	public RequestEventWrapper(String nDescription, String nBackend, String nProtocol, String nUrl, String nMethod, String nBody, boolean calculateSuccess) {
		super(nDescription);
		description = nDescription;
		backend = nBackend;
		protocol = nProtocol;
		url = nUrl;
		method = nMethod;
		body = nBody;
		
		initMaps();
		
		initialized = true;
		
		calculateResult = calculateSuccess;
	}
	
	/**
	 * These null initializers run before the constructor body, so the maps created by initMaps are
	 * not overwritten.
	 */
	private Map<String,String> payload = null;
	private Map<String,String> requestHeaders = null;
	private Map<String,String> responseHeaders = null;
	
	private void initMaps() {
		payload = new HashMap<String,String>();
		requestHeaders = new HashMap<String,String>();
		responseHeaders = new HashMap<String,String>();
	}

	@Override
	public void setUseCase(String useCase) {
		// Only stored here; build applies it to the new Event, so it must be set before build is
		// called to take effect.
		this.useCase = useCase;
		
	}

	
	public Event build() {
		Event event = null;
		if (initialized) {
			try {
				// A MalformedURLException skips the rest of this block and leaves event null,
				// which is what the caller gets back.
				event = SmapiReportingController.buildHttpEvent(description, backend, protocol, url, method, body);
				
				if (this.useCase != null) {
					event.withUseCase(useCase, true);
				}
				
				Logger.log("SMAPIReportingController: " + toString() + " url(" +url+ ") body(" + body + ") description(" +description+") backend("+backend+") protocol("+protocol+") method("+method+") useCase("+useCase+") clientType("+clientType+")");
				
				
			} catch (MalformedURLException e) {
				Logger.log("RequestEventWrapper: Unable to generate event. Malformed url");
			}
		} else {
			Logger.log("RequestEventWrapper: Unable to generate event. Not initialized");
		}
		
		return event;
	}
	
	/**
	 * Only takes count of this attribute if the payload map is initialized 
	 */
	@Override
	public void putPayload(String key, String value) {
		// Only the local map changes; nothing reaches an Event until applyToEvent runs. Adding a
		// key again replaces its earlier value.
		addToMap(key, value, payload, "payload");

		Logger.log("SMAPIReportingController: addPayload(" + key + ":" + value + ")");
		
	}
	
	private void addToMap(String key, String value, Map<String,String> nHashMap, String nHashMapDescription) {
		Logger.log("RequestEventWrapper: Adding (" + key + ":" + value + ") to " + nHashMapDescription);
		
		if (nHashMap != null) {
			// put returns the replaced value, so a second putPayload("k", "b") after ("k", "a")
			// logs the previous "a".
			String previous = nHashMap.put(key, value);
			if (previous != null) {
				Logger.log("RequestEventWrapper: Added(" + key + ":" + value + ") to " + nHashMapDescription + ". Previous mapping was (" + key + ":" + previous + ")");
			} else {
				Logger.log("RequestEventWrapper: Added(" + key + ":" + value + ") to " + nHashMapDescription);
			}
		} else {
			Logger.log("RequestEventWrapper: " + nHashMapDescription + " not initialized. Could not add(" + key + ":" + value + ") to " + nHashMapDescription);
		}
	}
	
	@Override
	public void addRequestHeader(String key, String value) {
		addToMap(key, value, requestHeaders, "request headers");
	}
	
	@Override
	public void addResponseHeader(String key, String value) {
		addToMap(key, value, responseHeaders, "response headers");
	}
	
	@Override
	public void setResponse(int nResponseCode, long nDuration) {
		responseCode = nResponseCode;
		duration = nDuration;
	}
	
	/**
	 * Works on the inherited event field, not on a value returned by build.
	 */
	public void applyToEvent() {
		if (event != null) {
			applyPayload(event);
			applyRequestHeaders(event);
			applyResponseHeaders(event);
			// If setResponse was never called, -1 is recorded for both the code and the duration.
			applyResponse(event);
			
			Logger.log("RequestEventWrapper: Applied information to event");
			
		} else {
			Logger.log("RequestEventWrapper: No event available to apply");
		}	
		
	}

	private void applyResponse(Event nEvent) {
		nEvent.recordResponse(responseCode, duration);
		Logger.log("RequestEventWrapper: Applying response code(" + responseCode + ") duration(" + duration + ")");
		Logger.log("RequestEventWrapper: Applied response to event");
	}

	private void applyResponseHeaders(Event nEvent) {
		if (responseHeaders != null) {
			// HashMap iteration order is unspecified, so headers reach the event in no fixed
			// order.
			Iterator<String> iter = responseHeaders.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = responseHeaders.get(key);
				nEvent.addResponseHeader(key, value);
				
				Logger.log("RequestEventWrapper: Applying response headers(" + key + ":" + value + ")");
			}
			
			
			Logger.log("RequestEventWrapper: Applied responseHeaders to event");
		} else {
			Logger.log("RequestEventWrapper: responseHeaders not available");
		}
	}

	private void applyRequestHeaders(Event nEvent) {
		if (requestHeaders != null) {
			Iterator<String> iter = requestHeaders.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = requestHeaders.get(key);
				nEvent.addRequestHeader(key, value);
				
				Logger.log("RequestEventWrapper: Applying request headers(" + key + ":" + value + ")");
			}
			
			Logger.log("RequestEventWrapper: Applied requestHeaders to event");
		} else {
			Logger.log("RequestEventWrapper: requestHeaders not available");
		}
	}

	private void applyPayload(Event nEvent) {
		if (payload != null) {
			Iterator<String> iter = payload.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = payload.get(key);
				nEvent.addAttribute(key, value);
				
				Logger.log("RequestEventWrapper: Applying to payload(" + key + ":" + value + ")");
			}
			
			Logger.log("RequestEventWrapper: Applied payload to event");
		} else {
			Logger.log("RequestEventWrapper: Payload not available");
		}
	}
	
	public void clearRequestHeaders() {
		if (requestHeaders != null) {
			requestHeaders.clear();
			
			Logger.log("RequestEventWrapper: Request Headers cleared");
		}
	}
	
	public void clearResponseHeaders() {
		if (responseHeaders != null) {
			responseHeaders.clear();
			
			Logger.log("RequestEventWrapper: Response Headers cleared");
		}
	}

	/**
	 * After this, a later applyToEvent records -1 again unless setResponse is called first.
	 */
	public void resetResponse() {
		responseCode = -1;
		duration = -1;
	}

	@Override
	public String toString() {
		return "RequestEvent: RequestEvent description(" + description + ")";
	}

	
	/**
	 * Only takes count of this attribute if the payload map is initialized
	 */
	@Override
	public void setClientType(String value) {
		// Unlike the parent version, a null value is not filtered out and is stored under
		// "client_type".
		addToMap("client_type", value, payload, "payload");
	}
	
	/**
	 * Call after setResponse and before applyToEvent so the "result" entry is copied to the event.
	 * Example: code 200 with result_code "4" gives "success"; 204 with result_code "1", or 200
	 * with no result_code, gives "insuccess"; 404 gives "insuccess" whatever result_code holds.
	 */
	public void evaluateResult() {
		if (calculateResult) {
			// A 2xx response counts as success only when result_code is "0" or "4"
			if (responseCode >= 200 && responseCode < 300) {
				String retCode = getFromMap("result_code", payload);
				
				if (retCode != null && ("0".equals(retCode) || "4".equals(retCode))) {
					putPayload("result", "success");
				} else {
					putPayload("result", "insuccess");
				}
			} else {
				putPayload("result", "insuccess");
			}
		}
		
	}

	/**
	 * Returns null both for a missing key and for an uninitialized map, so callers cannot tell the
	 * two cases apart.
	 */
	private String getFromMap(String key, Map<String,String> nHashMap) {
		Logger.log("RequestEventWrapper: Retrieving (" + key + ")");
		
		if (nHashMap != null) {
			String value = nHashMap.get(key);
			
			if (value != null) {
				Logger.log("RequestEventWrapper: Retrieved(" + key + ":" + value + ")");
				return value;
			} else {
				Logger.log("RequestEventWrapper: Value for " + key + " was null");
			}
			
		} else {
			Logger.log("RequestEventWrapper: Map not initialized. Could not get(" + key + ")");
		}
		
		return null;
	}
}
