/*
 * Base for widget events: it fixes the event type to WIDGET, takes each subclass's action through
 * its protected constructor, and adds no fields or payload entries.
 */
package com.ixvoza.smhs.events.widget;

import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

public abstract class WidgetBaseEvent extends BaseEvent {

	private static final long serialVersionUID = 2860691937200476187L;

	/*
	 * WIDGET
	 */
	public static final String EVENT_TYPE = "WIDGET";

	
    /**
     * @param screen
     * @param viewType
     * @param action
     */
	protected WidgetBaseEvent(String screen, ViewType viewType, String action) {
		super(screen, viewType, EVENT_TYPE, action);
	}

}
