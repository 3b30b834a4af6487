/*
 * Holds the common data of an analytics event and flattens it into a string map for sending.
 * Subclasses call the protected constructor, which stamps the creation time and turns the view
 * enum into its wire string. Setters may then adjust fields, and getPayloadMap merges them with
 * the profile path and segment read from an AppConfig. SmapiManager.addEvent consumes that map
 * together with the type and action getters.
 */
package com.ixvoza.smhs.events;

import com.ixvoza.smhs.net.AppConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseEvent implements Serializable {

	private static final long serialVersionUID = 8788720656398634754L;
	private int id;
	private String bearer; 
	/**
	 * Milliseconds since the epoch, set by the constructor from the system clock.
	 */
	private long insertionTime; 
	private String action;
	/**
	 * Holds the wire string produced by getViewTypeSmapiString, not the enum itself.
	 */
	private String view;
	private String eventType;
	/**
	 * Defaults to true, so an event counts as successful unless setSuccess(false) is called; it is
	 * sent as "T" or "F".
	 */
	private boolean success = true;
	
	public static final String PAYLOAD_PROFILEPATH = "profilepath";
	public static final String PAYLOAD_EVENT_TYPE = "smhs-event-type";
	public static final String PAYLOAD_ACTION = "action";
	public static final String PAYLOAD_BEARER = "bearer";
	public static final String PAYLOAD_SUCCESS = "success";
	public static final String PAYLOAD_VIEW = "view";
	public static final String PAYLOAD_CATEGORY = "category";
	
	
	public void setAction(String action) {
		this.action = action;
	}

	public void setBearer(String bearer) {
		this.bearer = bearer;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setId(int id) {
		this.id = id;
	}


	public void setInsertionTime(long insertionTime) {
		this.insertionTime = insertionTime;
	}


	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setView(String view) {
		this.view = view;
	}
	

	public String getBearer() {
		return bearer;
	}

	public long getInsertionTime() {
		return insertionTime;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * The insertion time is taken here at construction, not when the event is sent, and the view
	 * is converted once, so a null viewType throws NullPointerException from the enum switch.
	 */
	protected BaseEvent(String bearer,ViewType viewType, String eventType, String action){
		this.setBearer(bearer);
		this.setInsertionTime(System.currentTimeMillis());
		this.setView(BaseEvent.getViewTypeSmapiString(viewType));
		this.setEventType(eventType);
		this.setAction(action);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getAction() {
		return action;
	}

	public String getView() {
		return view;
	}

	public String getEventType() {
		return eventType;
	}

	/**
	 * Builds a fresh map on each call with seven keys; null field values are stored as null
	 * because HashMap permits them, and additionalData must not be null.
	 */
	public Map<String, String> getPayloadMap(AppConfig additionalData) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(PAYLOAD_PROFILEPATH, additionalData.getUrlPath());
		map.put(PAYLOAD_EVENT_TYPE, getEventType());
		map.put(PAYLOAD_ACTION, getAction());
		map.put(PAYLOAD_BEARER, getBearer());
		map.put(PAYLOAD_SUCCESS, SmapiManager.format(isSuccess()));
		map.put(PAYLOAD_VIEW, getView());
		map.put(PAYLOAD_CATEGORY, additionalData.getProfileSegment());
		return map;
	}
	
	/**
	 * WIDGET_BIG and any constant not listed fall to "widget-big"; for example SSTREAM gives
	 * "samsung-stream", and a null type throws NullPointerException from the switch.
	 */
	public static String getViewTypeSmapiString(ViewType type) {
		String result = "widget-big"; // default is 'widget-big'
		switch(type) {
			case APP: result = "app"; break;
			case WIDGET_SMALL: result = "widget-small"; break;
			case HTCFEED: result = "htc-feed"; break;
			case SSTREAM: result = "samsung-stream"; break;
			default: result = "widget-big";
		}
		return result;
	}

	public enum ViewType {
		WIDGET_SMALL, WIDGET_BIG, APP, HTCFEED, SSTREAM
	}

}
