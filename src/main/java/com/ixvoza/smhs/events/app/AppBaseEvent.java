/*
 * Abstract base for app-level analytics events. It passes a fixed event type to BaseEvent, so each
 * subclass only supplies an id, a view type and its own action string.
 */
package com.ixvoza.smhs.events.app;

import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * SMAPI APP event base
 * 
 */
public abstract class AppBaseEvent extends BaseEvent {

	private static final long serialVersionUID = -2132118083154334756L;
	/**
	 * Given to BaseEvent as the event type for every subclass.
	 */
	public static final String EVENT_TYPE = "APP";

	/**
	 * @param[in] id
	 * @param[in] type
	 */
	protected AppBaseEvent(final String id, final ViewType type, final String action) {
		super(id, type, EVENT_TYPE,action);
	}

}
