package com.ixvoza.smhs.events.neterr;

import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

import java.util.Map;

/**
 * Connection error event with action "CONN". Adds a description to the network error payload.
 */
public class NetErrConnEvent extends NetErrBaseEvent {

    	private static final long serialVersionUID = 5003537624579911597L;
	
    	private String description;

    	public static final String PAYLOAD_DESCRIPTION   = "description";
    
	/**
	 * ACTION "CONN"
	 */
    	public static final String ACTION   = "CONN";

	/**
	 * @param description the descrition to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param screen
	 * @param deviceYear
	 * @param viewType
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	public NetErrConnEvent(String screen, int deviceYear, ViewType viewType, int errorCode, String description, String failingUrl) {
		// The base constructor gets the error code before the failing URL, which is the reverse of
		// the order used in this constructor's parameters.
		super(screen, deviceYear, viewType, ACTION, errorCode, failingUrl);
		this.description = description;
	}
	
	/* (non-Javadoc)
	 * @see com.ixvoza.smhs.events.BaseEvent#getPayloadMap(AppConfig)
	 */
	@Override
	public Map<String, String> getPayloadMap(AppConfig appConfig) {
		Map<String, String> map = super.getPayloadMap(appConfig);
		// String.valueOf turns a null description into the text "null" instead of a null map
		// value.
		map.put(PAYLOAD_DESCRIPTION, String.valueOf(this.getDescription()));
		return map;
	}
}
