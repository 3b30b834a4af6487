package com.ixvoza.vodafone360updates.sew.event;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * Base wrapper around an Event set later via setEvent. Every call that needs the event is a logged
 * no-op while it is null, and the header and response methods are always no-ops here.
 */
public class EventWrapper {

	protected Event event = null;
	private String description = null;
	
	public EventWrapper(String nDescription) {
		description = nDescription;
	}
	
	/**
	 * @param nEvent Event to set for this object
	 */
	public void setEvent(Event nEvent) {
		event = nEvent;
	}
	
	public Event getEvent() {
		return event;
	}

	public void setUseCase(String useCase) {
		
		if (event != null) {
			// Passes true as the second argument to withUseCase; RequestEventWrapper keeps the use
			// case and applies it the same way in build().
			event.withUseCase(useCase, true);
			Logger.log("EventWrapper: Use Case set to " +  "(" + useCase + ")");
		} else {
			Logger.log("EventWrapper: Could not set use case " +  "(" + useCase + ")");
		}
	}
	
	/**
	 * This object is not a request event. Therefore we cannot add requestHeaders
	 */
	public void addRequestHeader(String key, String value) {
		Logger.log("EventWrapper: Did not add request header. Not a Request event");
	}

	/**
	 * This object is not a request event. Therefore we cannot add responseHeaders
	 */
	public void addResponseHeader(String key, String value) {
		Logger.log("EventWrapper: Did not add reponse header. Not a Request event");
	}

	/**
	 * This object does not represent a request event. Therefore we cannot set a response code or duration. 
	 *  
	 * @param nResponseCode responseCode
	 * @param nDuration duration
	 */
	public void setResponse(int nResponseCode, long nDuration) {
		Logger.log("EventWrapper: Did not set reponse. Not a Request event");
	}
	
	/**
	 * Writes straight to the event as an attribute, so the value is lost if no event has been set
	 * yet.
	 */
	public void putPayload(String key, String value) {
		if (event != null) {
			event.addAttribute(key, value);
			Logger.log("EventWrapper: Set Payload(" + key + ":" + value + ")");
		} else {
			Logger.log("EventWrapper: Failed to set Payload(" + key + ":" + value + ")");
		}
	}
	
	@Override
	public String toString() {
		return "EventWrapper: " + description;
	}

	/**
	 * Only takes count of this attribute if it is not null
	 */
	public void setClientType(String clientTypeValue) {
		// A null client type is dropped without logging, unlike the subclass, which stores null in
		// its payload map.
		if(clientTypeValue != null){
			putPayload("client_type", clientTypeValue);
		}
	}
}
