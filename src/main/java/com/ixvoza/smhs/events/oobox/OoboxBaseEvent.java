/*
 * Base for out-of-box events: it fixes the event type to OOBOX, takes each subclass's action
 * through its protected constructor, and adds no fields or payload entries.
 */
package com.ixvoza.smhs.events.oobox;

import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

public abstract class OoboxBaseEvent extends BaseEvent {

	private static final long serialVersionUID = 1092708430492587831L;
	
    /**
     * EVENT_TYPE
     */
    public static final String EVENT_TYPE = "OOBOX";

    
	/**
	 * @param screen
	 * @param viewType
	 * @param action
	 */
	protected OoboxBaseEvent(String screen, ViewType viewType, String action) {
		super(screen, viewType, EVENT_TYPE, action);
	}



}
