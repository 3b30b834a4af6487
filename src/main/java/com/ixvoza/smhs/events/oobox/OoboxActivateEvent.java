package com.ixvoza.smhs.events.oobox;

import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

import java.util.Locale;
import java.util.Map;

/**
 * Out-of-box activation event. It reports either a complete activation or the number of one
 * activated screen.
 */
public class OoboxActivateEvent extends OoboxBaseEvent {

	private static final long serialVersionUID = -4087195475623317919L;
	
	/*
	 * Device has been activated.
	 */
	public static final String ACTION = "ACTIVATE";
	
	/**
	 * payload-key - "activation-type"
	 */
	public static final String PAYLOAD_ACTIVATIONTYPE = "activation-type";

	
	/** Negative means the activation is complete, otherwise the activated screen number. */
	private int screenNumber = -1;
	
	/**
	 * Constructor for complete out-of-box activation
	 * @param screen
	 * @param viewType
	 */
	public OoboxActivateEvent(String screen, ViewType viewType) {
		super(screen, viewType, ACTION);
	}

	/**
	 * Constructor for screen out-of-box activation
	 * @param screen
	 * @param viewType
	 * @param screenNumber
	 */
	public OoboxActivateEvent(String screen, ViewType viewType, int screenNumber) {
		this(screen, viewType);
		// A negative screenNumber passed here is still reported as "complete".
		this.screenNumber = screenNumber;
	}
	


	/* (non-Javadoc)
	 * @see com.ixvoza.smhs.events.BaseEvent#getPayloadMap(AppConfig)
	 */
	@Override
	public Map<String, String> getPayloadMap(AppConfig appConfig) {
		Map<String, String> map = super.getPayloadMap(appConfig);
		// Locale.US keeps the digits ASCII whatever the device locale is. For example, 3 gives
		// "screen-3" and -1 gives "complete".
		map.put(PAYLOAD_ACTIVATIONTYPE, screenNumber < 0 ? "complete" : String.format(Locale.US, "screen-%d", screenNumber));
		return map;
	}

}
