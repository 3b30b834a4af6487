/*
 * Abstract base for configuration events. It passes a fixed event type to BaseEvent, so each
 * subclass only supplies an id, a view type and its action.
 */
package com.ixvoza.smhs.events.config;

import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

/**
 * SMAPI CONFIG event base
 * 
 */
public abstract class ConfigBaseEvent extends BaseEvent {

	private static final long serialVersionUID = -2132117083054334756L;
	/**
	 * Given to BaseEvent as the event type for every subclass of this class.
	 */
	public static final String EVENT_TYPE = "CONFIG";

	/**
	 * @param[in] id
	 * @param[in] type
	 */
	protected ConfigBaseEvent(final String id, final ViewType type, final String action) {
		super(id, type, EVENT_TYPE,action);
	}

}
