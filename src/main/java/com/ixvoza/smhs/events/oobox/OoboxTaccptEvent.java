package com.ixvoza.smhs.events.oobox;

import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * Out-of-box event that records acceptance of the terms, with action "TACCPT" and no extra
 * payload.
 */
public class OoboxTaccptEvent extends OoboxBaseEvent {

	private static final long serialVersionUID = -3069618155807080771L;

	
	/*
	 * User has accepted the terms of conditions.
	 */
	public static final String ACTION = "TACCPT";

	/**
	 * @param screen
	 * @param viewType
	 */
	public OoboxTaccptEvent(String screen, ViewType viewType) {
		super(screen, viewType, ACTION);
	}

}
